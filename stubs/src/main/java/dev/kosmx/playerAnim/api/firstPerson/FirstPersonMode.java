// Stand-in for Player Animator's FirstPersonMode (dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode).
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode { NONE, VANILLA, THIRD_PERSON_MODEL, DISABLED }
