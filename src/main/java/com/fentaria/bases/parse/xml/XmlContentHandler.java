/*
 * Collects Person records from a SAX event stream and passes the finished list to the callback.
 * startDocument creates the list. startElement remembers the current tag and opens a Person at
 * each person element. characters fills that Person's name, age or address from the tag's text,
 * and endElement stores the Person and forgets the tag. endDocument then passes the list to the
 * callback if one was given.
 */
package com.fentaria.bases.parse.xml;

import android.util.Log;

import com.fentaria.bases.Person;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 该类用来解析一个 XML 文档，该类继承了 DefaultHandler (<code>SAX2</code>事件处理器基类)类，Person 数据对应 xml
 * 解析过程中创建的人物的数据信息；
 */
public class XmlContentHandler extends DefaultHandler
{

    private static final String TAG = XmlContentHandler.class.getSimpleName();

    private IXmlDataChange  iXmlDataChange;  
    private List<Person> persons = null; 
    private String       tagName = null;  
    private Person currentPerson;  
  
    public XmlContentHandler(IXmlDataChange pIXmlDataChange)  
    {  
        super();  
        this.iXmlDataChange = pIXmlDataChange;  
    }  
    
    // 解析 <person> </person> 之间的文本内容
    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (tagName != null)
        {
            String data = new String(ch, start, length);
            if (tagName.equals("name"))
            {
                currentPerson.setName(data);
            }
            else if (tagName.equals("age"))
            {
                // Text that is not a decimal short, such as "12a" or "40000", throws
                // NumberFormatException out of the parse.
                currentPerson.setAge(Short.parseShort(data));
            }
            else if ("address".equals(tagName))
            {
                currentPerson.setAddress(data);
            }

        }

    }

    // 文档解析结束, 回调解析结果
    @Override
    public void endDocument()
    {
        if(iXmlDataChange != null)
            iXmlDataChange.notifyParseEndChange(persons);
    }

    
    /***************************************************************************************************
     *  {@link DefaultHandler}
     ****************************************************************************************************/
    
    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if ("person".equals(localName))
        {
            persons.add(currentPerson);
            currentPerson = null;
        }
        // Clearing the tag here keeps whitespace between elements from being written into the
        // previous field.
        tagName = null;

    }

    // 到达文档开始; 做一些初始化工作.
    @Override
    public void startDocument()
    {
        persons = new ArrayList<Person>();
    }

    // 到达与每个 element 起始标签;
    // NOTE: namespace 像"android:text"做为参数 qName 传递, 否则只传递 localName.
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        Log.d(TAG, "localname =" + localName);
        // Matching uses localName, so the parser must be namespace-aware. Otherwise localName may
        // be empty and no Person is created.
        if (localName.equals("person"))
        {
            currentPerson = new Person();
        }

        this.tagName = localName;

    }


}
