package com.telraria.magicbox.authentication.constants;

/**
 * Constants of the sign-in part of the app.
 */
public class AuthenticationConstants {

    /** Asset holding the tenant configuration (AppConfig) that TenantConfigurationXMLParser reads. */
    public static final String tenantConfigurationXML = "TenantConfiguration.xml";
}
