/*
 * Implements AppInfoApi by returning unsigned URLs of a fixed external open API with the package
 * name appended. These URLs do not depend on ApiUrls' server selection and carry no sign.
 */
package com.obdano.multiscreenHelper.app.util;

import com.obdano.multiscreenHelper.app.base.AppInfoApi;

public class ZnDsAppApi implements AppInfoApi {
    public static final String PACKAGE_NAME = "com.example.multiscreenHelper";
    
    @Override
    public String getSortAppListInfo(String sortName, String modId, int page,
            int pagesize, String platname) {
        // modId "7" selects the all-apps listing with a fixed page size of 20, and any other modId
        // selects that module's list. The pagesize argument reaches neither URL.
        return "7".equals(modId) ? "http://api.znds.com/openapi/allapp.php?type=2&page="+page+"&pagesize=20&package="+PACKAGE_NAME:
            "http://api.znds.com/openapi/list.php?modid="+modId+"&page="+page+"&package="+PACKAGE_NAME;
    }

    @Override
    public String getSearchResults(String keyword, int page, int pagesize,
            String platname) {
        // The keyword is placed into the query as given, and platname and pagesize are not sent.
        return "http://api.znds.com/openapi/sou.php?kw="+keyword+"&page="+page+"&package="+PACKAGE_NAME;
    }

    @Override
    public String getKeywordList(int page, int pagesize, String platname) {
        // Returns a fixed address with no query, whatever the arguments.
        return "http://api.znds.com/openapi/kw.php";
    }

    @Override
    public String getAppDetailInfo(String appid) {
        return "http://api.znds.com/openapi/view.php?id="+appid+"&package="+PACKAGE_NAME;
    }

    @Override
    public String getUpdate() {
        // A fixed address with no parameters attached.
        return "http://api.znds.com/openapi/acheck.php";
    }

    
}
