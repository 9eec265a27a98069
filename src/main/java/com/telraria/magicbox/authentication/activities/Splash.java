package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.constants.AuthenticationConstants;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.parsers.TenantConfigurationXMLParser;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.home.activities.HomeActivity;

import javax.xml.parsers.SAXParserFactory;

/**
 * Started by StartupActivity. Sets up the tenant (the bundled tenant configuration, or the tenant
 * found by company name and stored) and the app's WebConstant, then goes on with the incoming Uri:
 * a stored login (extra "hasExtras") to HomeActivity; an app that signs in with a company name
 * (AppConstants.iSLoginWithCompanyName) and has no tenant stored yet to CompanyNameActivity;
 * otherwise to LoginActivity, with the user name that an upgrade passes as "username".
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpTenant();

        Intent next;
        if ("hasExtras".equals(getIntent().getStringExtra("hasExtras"))) {
            PersistenceManager.setTenantModuleConfigurationDetails();
            MagicBoxApp.loginDetails.setLoginDetails(PersistenceManager.getLoginDetails());
            next = new Intent(this, HomeActivity.class);
        } else if (AppConstants.iSLoginWithCompanyName && !PersistenceManager.getLoginWithCompanyName(this)) {
            next = new Intent(this, CompanyNameActivity.class);
        } else {
            next = new Intent(this, LoginActivity.class);
            if (getIntent().getStringExtra("username") != null) {
                next.putExtra("userName", getIntent().getStringExtra("username"));
            }
        }
        next.setData(getIntent().getData());
        startActivity(next);
        finish();
    }

    /**
     * Reads the bundled tenant configuration into TenantManager and makes the app's WebConstant:
     * for the stored company tenant its primary domain, else the configuration's server path.
     */
    private void setUpTenant() {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(getAssets().open(AuthenticationConstants.tenantConfigurationXML),
                    new TenantConfigurationXMLParser());
        } catch (Exception e) {
            AppLogs.e("Tenant configuration not read: " + e);
        }
        TenantManager tenantManager = TenantManager.getInstance();
        String serverPath = PersistenceManager.getLoginWithCompanyName(this)
                ? PersistenceManager.getAppTenantConfigVal(this).get("tenantPrimaryDomain")
                : tenantManager.getServerPath();
        WebConstant webConstant = WebConstant.getInstance(serverPath);
        webConstant.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
        MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
    }
}
