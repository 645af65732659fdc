package com.fentaria.bases.parse.xml;

import java.util.List;

/**
 * <p>XmlContentHandler回调接口<p>
 */
public interface IXmlDataChange {
    /** xml 解析状态改变后的回调 
      * @param pTs <p>返回的数据集</p>
    * */
    public <T> void notifyParseEndChange(List<T> pTs);
    
}
