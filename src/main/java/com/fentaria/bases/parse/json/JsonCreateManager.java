package com.fentaria.bases.parse.json;

import org.json.JSONException;
import org.json.JSONObject;

/**json 字符串创建的管理类*/
public final class JsonCreateManager {
    
    @SuppressWarnings("unused")
    private static final String TAG = "JsonCreateManager";
    
    /**
     * <p> 创建登录参数 </p>
     * @param DevId 设备编号
     * @param DevNo 设备编码 
     * @param Version 协议版本号
     * @param TimeStamp 时间戳
     * @return
     */
    public final static String createDeviceLoginJson(final int DevId, final String DevNo, 
            final int Version, final long TimeStamp) throws JSONException
    {
        // Each builder makes a new local JSONObject, so no state is shared between calls. A null
        // DevNo leaves the DevNo key out, since JSONObject drops a key put with null.
        JSONObject jo = new JSONObject();
        jo.put("TimeStamp", TimeStamp);
        jo.put("DevNo", DevNo);
        jo.put("DevId", DevId);
        jo.put("Version", Version);
        return jo.toString();
    }
    
    /**
     * 心跳
     * @param TimeStamp
     * @return
     * @throws JSONException
     */
    public final static String createHeartbeat(long TimeStamp) throws JSONException
    {
        // Example: TimeStamp 1000 gives {"TimeStamp":1000}.
        JSONObject jo = new JSONObject();
        jo.put("TimeStamp", TimeStamp);
        return jo.toString();
    }
    
    /**
     * 网络链接
     * @param TimeStamp
     * @return
     * @throws JSONException
     */
    public final static String createnetjson(long TimeStamp) throws JSONException
    {
        // Output is identical to createHeartbeat for the same TimeStamp.
        JSONObject jo = new JSONObject();
        jo.put("TimeStamp", TimeStamp);
        return jo.toString();
    }
    
    /**
     * 获取支付二维码信息
     * @param DevId
     * @param TimeStamp
     * @param UserId
     * @param DevNo
     * @param Fee
     * @return
     * @throws JSONException
     */
    public final static String createGetQRurlJson(final int DevId, final long TimeStamp,
            final int UserId, final String DevNo, final int Fee) 
            throws JSONException
    {
        // Fee is an int, written as a JSON number with no unit conversion here.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("TimeStamp", TimeStamp);
        jo.put("UserId", UserId);
        jo.put("DevNo", DevNo);
        jo.put("Fee", Fee);
        return jo.toString();
    }
    
    /**
     * 获取用户信息
     * @param DevId
     * @param UserId
     * @return
     * @throws JSONException
     */
    public final static String createGetUserinfoJson(final int DevId,
            final int UserId) 
            throws JSONException
    {
        // Unlike most builders there is no TimeStamp. DevId 3 and UserId 7 give an object holding
        // just those two numbers.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("UserId", UserId);
        return jo.toString();
    }
    
    /**
     * 当前正在播放歌曲
     * @param DevId
     * @param TimeStamp
     * @param UserId
     * @param SongId
     * @param SongName
     * @param RecMode
     * @param FeeInfo
     * @return
     * @throws JSONException
     */
    public final static String createSelectJson(final int DevId, final long TimeStamp, 
            final int UserId, final int SongId, final String SongName, final int RecMode, 
            final String FeeInfo) 
            throws JSONException
    {
        // JSONObject escapes string values such as SongName and FeeInfo; a null one leaves its key
        // out.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("TimeStamp", TimeStamp);
        jo.put("UserId", UserId);
        jo.put("SongId", SongId);
        jo.put("SongName", SongName);
        jo.put("RecMode", RecMode);      
        jo.put("FeeInfo", FeeInfo);
        return jo.toString();
    }
    
    /**
     * 体验券请求
     * @param DevId
     * @param Version
     * @param MchId
     * @param UserId
     * @param Exp_no
     * @return
     * @throws JSONException
     */
    public final static String createExperienceTicketJson(final int DevId, final int Version, 
            final int MchId, final int UserId, final String Exp_no) 
            throws JSONException
    {
        // JSON keys are case-sensitive, so Exp_no must keep this exact spelling.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("Version", Version);
        jo.put("MchId", MchId);
        jo.put("UserId", UserId);
        jo.put("Exp_no", Exp_no);      
        return jo.toString();
    }
    
    /**
     * 获取抵用券信息
     * @param DevId
     * @param UserId
     * @param MchId
     * @param Version
     * @return
     * @throws JSONException
     */
    public final static String createCouponjson(final int DevId, final int UserId, 
            final int MchId, final int Version) 
            throws JSONException
    {
        // This takes the same four values as the experience-ticket builder minus Exp_no, but in a
        // different order (UserId second, Version last), so check argument positions.
        JSONObject jo = new JSONObject();
        jo.put("MchId", MchId);
        jo.put("DevId", DevId);
        jo.put("Version", Version);
        jo.put("UserId", UserId);      
        return jo.toString();
    }
    
    /**
     * 支付
     * @param DevId
     * @param TimeStamp
     * @param Payid
     * @param UserId
     * @param Fee
     * @param Chan
     * @param ChanUserid
     * @return
     * @throws JSONException
     */
    public final static String createPaysuccessjson(final int DevId, final long TimeStamp, 
            final long Payid, final int UserId, final int Fee, final String Chan, final String ChanUserid) 
            throws JSONException
    {
        // Payid and TimeStamp are longs, so large values are written whole. A null Chan or
        // ChanUserid leaves that key out.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("TimeStamp", TimeStamp);
        jo.put("Payid", Payid);
        jo.put("UserId", UserId);
        jo.put("Fee", Fee);
        jo.put("Chan", Chan);
        jo.put("ChanUserid", ChanUserid);      
        return jo.toString();
    }
    
    /**
     * 获取歌曲上传的参数
     * @param DevId
     * @param UserId
     * @param SongId
     * @param SongName
     * @param FileTime
     * @param Fee
     * @param Coin
     * @param SongType
     * @param FileExt
     * @param FileSize
     * @param FilePosi1
     * @param FilePosi2
     * @return
     * @throws JSONException
     */
    public final static String createSonguploadJson(final int DevId, final int UserId, 
            final int SongId, final String SongName, final long FileTime, final int Fee, 
            final int Coin, final int SongType, final String FileExt, final long FileSize, 
            final int FilePosi1, final long FilePosi2) 
            throws JSONException
    {
        // FilePosi1 is an int and FilePosi2 a long, so a position past Integer.MAX_VALUE fits only
        // FilePosi2.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("UserId", UserId);
        jo.put("SongId", SongId);
        jo.put("SongName", SongName);
        jo.put("FileTime", FileTime);
        jo.put("Fee", Fee);
        jo.put("Coin", Coin);
        jo.put("SongType", SongType);
        jo.put("FileExt", FileExt);
        jo.put("FileSize", FileSize);
        jo.put("FilePosi1", FilePosi1);
        jo.put("FilePosi2", FilePosi2);  
        return jo.toString();
    }
    
    /**
     * 歌曲完成上传
     * @param DevId
     * @param LoginUserId
     * @param SongId
     * @param SongName
     * @param SongFile
     * @param UserName
     * @param SongType
     * @return
     * @throws JSONException
     */
    public final static String createUploadfinishJson(final int DevId, final int LoginUserId,
            final int SongId, final String SongName,
            final String SongFile, final String UserName, final int SongType) 
            throws JSONException
    {
        // The user goes under LoginUserId here, not UserId as in the other builders.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("LoginUserId", LoginUserId);
        jo.put("SongId", SongId);
        jo.put("SongName", SongName);
        jo.put("SongFile", SongFile);
        jo.put("SongType", SongType);
        jo.put("UserName", UserName);      
        return jo.toString();
    }
    
    /**
     * <p> 获取设备信息 </p>
     * @param DevId
     * @param Version
     * @param TimeStamp
     * @return
     * @throws JSONException
     */
    public final static String createGetDeviceInfoJson(final int DevId, final int Version, 
            final long TimeStamp)
            throws JSONException
    {
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("Version", Version);
        jo.put("TimeStamp", TimeStamp);
        return jo.toString();
    }
    
    /**
     * <p> 获取歌曲收藏 </p>
     * @param DevId
     * @param UserId
     * @param act
     * @param SongId
     * @return
     * @throws JSONException
     */
    public final static String createSongcollectJson(final int DevId, final int UserId, 
            final int act, final int SongId)
            throws JSONException
    {
        // The act parameter is written under the capitalised key Act.
        JSONObject jo = new JSONObject();
        jo.put("DevId", DevId);
        jo.put("UserId", UserId);
        jo.put("Act", act);
        jo.put("SongId", SongId);      
        return jo.toString();
    }
    
    
    
    /**
     * <p> ##############################升级 ################################### </p>
     * @param DevId
     * @param version
     * @param AppName
     * @return
     * @throws JSONException
     */
    public final static String createVersionJson(final int DevId, final int version, 
            final String AppName)
            throws JSONException
     {
         // The lowercase version parameter is written under the key Version.
         JSONObject jo = new JSONObject();
         jo.put("DevId", DevId);
         jo.put("Version", version);
         jo.put("AppName", AppName);
         
         return jo.toString();
     }
    
    /**
     * 修改信息
     * @param DevId
     * @param Version 写入的值
     * @param appName 写入的键名
     * @return
     */
    public final static String createSongsingerUpdateJson(final int DevId,
            final String Version, final String appName)
            throws JSONException
     {
         // appName is the key and Version the value. Example: appName "SongName" with Version "x"
         // gives DevId plus "SongName":"x". A null appName makes put throw JSONException, and an
         // appName of "DevId" overwrites the device id.
         JSONObject jo = new JSONObject();
         jo.put("DevId", DevId);
         jo.put(appName, Version);
         return jo.toString();
     }
    
    
    /**
     * 改变用户信息
     * @param DevId
     * @param UserId
     * @param Presents
     * @param Money
     * @param NickName
     * @param Sex
     * @param City
     * @param Province
     * @param Country
     * @param Language
     * @param Headimgurl
     * @param AttentTime
     * @return {"DevId":wwwwwww,
                "UserId":xxxxx,
                "Presents":eeeeeeee,
                "Money":rrrrr, 
                "NickName":"sssssss"
                "Sex":"tttttttt",
                "City":"ooooo",
                "Province":"ppppppp", 
                "Country":"qqqqqq", 
                "Language":"iiiiii",
                "HeadimgUrl":"PPPPPPPPPPP", 
                "AttentTime":66666666}
     * @throws JSONException
     */
    public final static String createChangeJson(final int DevId, final int UserId, 
            final int Presents, final int Money, final String NickName, 
            final String Sex,final String City, final String Province, 
            final String Country, final String Language, 
            final String Headimgurl, final long AttentTime)
             throws JSONException
     {
         // Headimgurl goes out under the key HeadimgUrl, with a capital U. Presents and Money are
         // ints; AttentTime is a long.
         JSONObject jo = new JSONObject();
         jo.put("DevId", DevId);
         jo.put("UserId", UserId);
         jo.put("Presents", Presents);
         jo.put("Money", Money);
         jo.put("NickName", NickName);
         jo.put("Sex", Sex);
         jo.put("City", City);
         jo.put("Province", Province);
         jo.put("Country", Country);
         jo.put("Language", Language);
         jo.put("HeadimgUrl", Headimgurl);
         jo.put("AttentTime", AttentTime);     
         return jo.toString();
     }
}
