/*
 * Immutable snapshot of the user's GDPR, CCPA and age flags, which AdvertisingImpl keeps and hands
 * to its init handlers, privacy callbacks and managers.
 */
package csdk.gluads;

public class PrivacyStatus {
    public final boolean gdprApplies;
    public final boolean hasConsent;
    public final boolean ccpaApplies;
    public final boolean ccpaOptOut;
    public final boolean underAgeUser;

    public PrivacyStatus(boolean gdprApplies, boolean hasConsent, boolean ccpaApplies,
                         boolean ccpaOptOut, boolean underAgeUser) {
        this.gdprApplies = gdprApplies;
        this.hasConsent = hasConsent;
        this.ccpaApplies = ccpaApplies;
        this.ccpaOptOut = ccpaOptOut;
        this.underAgeUser = underAgeUser;
    }
}
