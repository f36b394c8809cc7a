// Stand-in for the host's net.minecraft.client.CameraType, written from the mod's calls.
package net.minecraft.client;

/** Whether the view is from the player's eyes or from behind. */
public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
