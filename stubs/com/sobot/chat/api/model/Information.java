// Stand-in for the Sobot chat SDK's visitor information (see com.sobot.chat.SobotApi): the values
// the app sets, kept as they are.
package com.sobot.chat.api.model;

import java.util.Map;

public class Information {
    public String appkey, skillSetId, uid, email, qq, remark, visitTitle, visitUrl, uname, realname, tel, face;
    public Map<String, String> customInfo;

    public void setAppkey(String v) { appkey = v; }
    public void setSkillSetId(String v) { skillSetId = v; }
    public void setUid(String v) { uid = v; }
    public void setEmail(String v) { email = v; }
    public void setQq(String v) { qq = v; }
    public void setRemark(String v) { remark = v; }
    public void setVisitTitle(String v) { visitTitle = v; }
    public void setVisitUrl(String v) { visitUrl = v; }
    public void setUname(String v) { uname = v; }
    public void setRealname(String v) { realname = v; }
    public void setTel(String v) { tel = v; }
    public void setFace(String v) { face = v; }
    public void setCustomInfo(Map<String, String> v) { customInfo = v; }
}
