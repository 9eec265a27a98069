/*
 * SAX handler that gathers application settings from an XML document into a map and hands the map
 * to TenantManager when the AppConfig element closes. Text is buffered between tags and read at
 * each end tag. Server paths are kept only from a child of Services that is marked active.
 */
package com.telraria.magicbox.authentication.parsers;

import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TenantConfigurationXMLParser extends DefaultHandler {

	private TenantManager tenantManager;
	private Map<String, Object> hashTenancyValues;
	private StringBuffer sb;
	private boolean isToCopyPaths = false;
	private boolean isServicesElementStarted;

	public TenantConfigurationXMLParser() {
		tenantManager = TenantManager.getInstance();
		hashTenancyValues = new HashMap<String, Object>();
		sb = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Clearing at every start tag leaves only the text since the most recent start tag, so a
		// leaf element's end tag sees just its own text.
		int length = sb.length();
		sb.delete(0, length);
		if (localName.equalsIgnoreCase("Services")) {
			isServicesElementStarted = true;
		} else if (isServicesElementStarted) {
			// A Services child with an isActive attribute decides whether the following
			// ServerURLPath and ContentServerInitial are copied; a child without the attribute
			// keeps the last decision.
			int indexOfIsActive = attributes.getIndex("isActive");
			if (indexOfIsActive != -1) {
				isToCopyPaths = attributes.getValue(indexOfIsActive)
						.equalsIgnoreCase("TRUE");
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("AppName")) {
			hashTenancyValues.put("AppName", sb.toString());
		} else if (localName.equalsIgnoreCase("Tenant")) {
			hashTenancyValues.put("Tenant", sb.toString());
		} else if (localName.equalsIgnoreCase("DeviceType")) {
			hashTenancyValues.put("DeviceType", sb.toString());
		} else if (localName.equalsIgnoreCase("AppIDPhone")) {
			hashTenancyValues.put("AppIDPhone", sb.toString());
		} else if (localName.equalsIgnoreCase("AppID")) {
			hashTenancyValues.put("AppID", sb.toString());
		} else if (localName.equalsIgnoreCase("ServerURLPath")
				&& isToCopyPaths) {
			hashTenancyValues.put("ServerURLPath", sb.toString());
		} else if (localName.equalsIgnoreCase("ContentServerInitial")
				&& isToCopyPaths) {
			hashTenancyValues.put("ContentServerInitial",
					sb.toString());
			// Turning the flag off here means ServerURLPath must come before ContentServerInitial
			// in an active block. A later block's paths are copied only if that block is active
			// too.
			isToCopyPaths = false;
		} else if (localName.equalsIgnoreCase("Services")) {
			isServicesElementStarted = false;
		} else if (localName.equalsIgnoreCase("AppConfig")) {
			tenantManager.setValues(hashTenancyValues);
			AppLogs.e(sb.toString());
		}
	}

	@Override
	public void characters(char ch[], int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one run of text over several calls, so each call appends rather than
		// replaces.
		sb.append(ch, start, length);
	}

}
