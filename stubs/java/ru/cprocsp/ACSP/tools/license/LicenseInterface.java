// Stand-in for the CryptoPro CSP licence information (ru.cprocsp.ACSP.tools.license): the state of the installed
// licence as CspUtils reads it.
package ru.cprocsp.ACSP.tools.license;

public interface LicenseInterface {

    /** Licence status: the installed licence is not valid. */
    int STATUS_INVALID = 1;
    /** Licence type: no licence in force. */
    int TYPE_EXPIRED = -1;

    /** Checks the installed licence and keeps the result for the getters; returns the status. */
    int checkAndSave();

    String getMaskedSerialNumber();

    int getExpiredThroughDays();

    int getExistingLicenseStatus();

    int getLicenseType();
}
