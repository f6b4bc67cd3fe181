// Stand-in for Minecraft's direction (class_2350): the side an item goes in through; the mod names none.
package net.minecraft;

public enum class_2350 {
}
