/*
 * URL and query parameters for one update check, filled by an UpdateProtocol.
 */
package com.calbetra.agileplugin.update;

import java.util.Map;

public class UpdateRequest {
    public String url;
    public Map<String, String> params;
}
