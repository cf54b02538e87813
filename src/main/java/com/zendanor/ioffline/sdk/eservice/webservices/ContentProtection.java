package com.zendanor.ioffline.sdk.eservice.webservices;

import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

/**
 * This interface has functions used in parsing ipef xml, register and upgrade
 */
public interface ContentProtection
{
    /**
     * All three codes are 0, so a caller cannot tell verify, register and upgrade apart by
     * comparing against these constants.
     */
    static final  int VERIFIY_IPC = 0;
    static final  int REGSITER_IPC = 0;
    static final  int UPGRADE_IPC = 0;
    String ERROR_APP_REVOKED="ES_1006";

    String registerIPCReader();

    String verifyIPCReader();

    String upgradeIPCReader();

    IpcPreEntitlement parseIpefFile();
}
