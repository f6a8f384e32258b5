// Stand-in for Minecraft 1.21.1 (net/minecraft/client/option/Perspective); not Minecraft itself.
package net.minecraft;

public enum class_5498 {
    field_26664, // FIRST_PERSON
    field_26666; // THIRD_PERSON_FRONT

    public boolean method_31034() { return this == field_26664; } // isFirstPerson
}
