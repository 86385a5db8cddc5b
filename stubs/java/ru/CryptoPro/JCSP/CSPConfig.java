// Stand-in for the CryptoPro JCSP configuration (ru.CryptoPro.JCSP.CSPConfig): initialises the stand-in CSP for
// the application and reports its licence, which is never valid here: no licence key is installed and no trial
// period is granted.
package ru.CryptoPro.JCSP;

import android.content.Context;

import ru.cprocsp.ACSP.tools.license.LicenseInterface;

public final class CSPConfig {

    public static final class CSPProviderInfo {

        private final LicenseInterface license = new InstalledLicense();

        public LicenseInterface getLicense() {
            return license;
        }
    }

    /** The licence installed with the stand-in: there is none, so it checks as not valid. */
    private static final class InstalledLicense implements LicenseInterface {

        private String serialNumber = "";
        private int status = STATUS_INVALID;
        private int type = TYPE_EXPIRED;
        private int daysLeft = 0;

        @Override
        public synchronized int checkAndSave() {
            // No licence key is installed and no trial is issued.
            serialNumber = "";
            status = STATUS_INVALID;
            type = TYPE_EXPIRED;
            daysLeft = 0;
            return status;
        }

        @Override
        public synchronized String getMaskedSerialNumber() {
            return serialNumber;
        }

        @Override
        public synchronized int getExpiredThroughDays() {
            return daysLeft;
        }

        @Override
        public synchronized int getExistingLicenseStatus() {
            return status;
        }

        @Override
        public synchronized int getLicenseType() {
            return type;
        }
    }

    private static final CSPProviderInfo providerInfo = new CSPProviderInfo();

    private CSPConfig() {
    }

    /** Initialises the CSP for the application; 0: the provider is installed. */
    public static int init(Context context) {
        // Does no setup and never fails in this stub, unlike the CryptoPro one.
        return 0;
    }

    public static CSPProviderInfo getCSPProviderInfo() {
        return providerInfo;
    }
}
