/*
 * Three unlock requirement values; EffectItem starts each effect at CSUnlockRequirementNone.
 */
package zenrivan.live.moving.motion.photo.adjust;

public enum UnlockRequirement {
    CSUnlockRequirementNone,
    CSUnlockRequirementInstagram,
    CSUnlockRequirementEmail
}
