/*
 * Loads a device description XML from the app assets and turns it into a SolarDevice. getDevice
 * first fills in the name, description and vendor, then any rated model tables. It then handles
 * the function04, function03, function02 and function01 sections in that order. Each section
 * present clears its signal map, parses its children into signals keyed by address, and appends
 * read contexts to the device's shared modbusMessageContextList. Each context covers a run of
 * neighbouring addresses. The grouping walks the map's values in iteration order and only merges
 * correctly when that order is ascending by address.
 */
package com.lanmevia.solarassist.device.solar;

import android.content.Context;
import android.util.SparseArray;

import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.model.SolarSignalDigital;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SolarDeviceFactory {
    private static final String NODE_RATED = "rated";
    public static final String MODEL_GF10_120K = "gf10_120k";
    public static final String MODEL_GF500_3000W = "gf500_3000w";
    public static final String MODEL_EA50KTLSI = "ea50ktlsi";
    public static final String MODEL_EAKMTCB = "eakmtcb";
    public static final String MODEL_EA3KHD = "ea3khd";
    public static final String MODEL_EA1_5KTLSI = "ea1_5ktlsi";
    public static final String MODEL_EA1_5KTLSI_II = "ea1_5ktlsi_II";
    public static final String MODEL_EA20_40KTLSI = "ea20_40ktlsi";

    public static final int FUNTION_CODE_01 = 1;
    public static final int FUNTION_CODE_02 = 2;
    public static final int FUNTION_CODE_03 = 3;
    public static final int FUNTION_CODE_04 = 4;


    /**
     * 获取 Document
     * 解析 xml 文件，返回 SolarDevice
     *
     * @param context Application Context
     * @param vendor 厂商
     * @param model 型号
     * @param  language 语言
     * @return SolarDevice
     */
    public static SolarDevice getDevice(Context context, String vendor, String model, String language){
        // If the asset cannot be opened or parsed, getDocument returns null and getRootElement
        // then fails with NullPointerException.
        Document document = getDocument(context, vendor, model, language);
        Element device = document.getRootElement();
        SolarDevice sd = new SolarDevice(context);
        initDevice(sd, device);

        // The rated section is optional; without it the device's models map is left as it was.
        Element rated = device.element(NODE_RATED);
        if (rated != null) {
            initModels(sd, rated);
        }

        Element function04 = device.element("function04");
        if(function04 != null){
            // Clearing first means a reload replaces the signals rather than mixing in entries
            // from an earlier parse.
            sd.fSignal04.clear();
            initAnalogSignal(sd.fSignal04,function04);
            // The values are copied into a list because the grouping reads signals by position.
            initAnalogMessage(sd.modbusMessageContextList,FUNTION_CODE_04,new ArrayList<SolarSignalAnalog>(sd.fSignal04.values()));
        }

        Element function03 = device.element("function03");
        if(function03 != null){
            sd.fSignal03.clear();
            initAnalogSignal(sd.fSignal03,function03);
            initAnalogMessage(sd.modbusMessageContextList,FUNTION_CODE_03,new ArrayList<SolarSignalAnalog>(sd.fSignal03.values()));
        }

        Element function02 = device.element("function02");
        if(function02 != null){
            sd.fSignal02.clear();
            initDigitalSignal(sd.fSignal02,function02);
            initDigitalMessage(sd.modbusMessageContextList,FUNTION_CODE_02,new ArrayList<SolarSignalDigital>(sd.fSignal02.values()));
        }

        Element function01 = device.element("function01");
        if(function01 != null){
            sd.fSignal01.clear();
            initDigitalSignal(sd.fSignal01,function01);
            initDigitalMessage(sd.modbusMessageContextList,FUNTION_CODE_01,new ArrayList<SolarSignalDigital>(sd.fSignal01.values()));
        }

        return sd;
    }



    /**
     * A language of "zh" reads from the vendor folder, and any other value, including null, reads
     * from vendor-en. For example, vendor V with MODEL_EA3KHD and language "en" opens
     * vendor-en/V/ea3khd.xml.
     */
    public static Document getDocument(Context context, String vendor, String model, String language) {
        SAXReader saxReader = new SAXReader();
        // 禁止解析外部实体
        try {
            // A failure to set these features is only logged, and parsing goes ahead with the
            // reader's defaults.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Document document = null;
        InputStream is = null;
        try {
            if("zh".equals(language)){
                 is = context.getAssets().open("vendor/" + vendor + "/" + model + ".xml");
                 document = saxReader.read(is);
            }else {
                 is = context.getAssets().open("vendor-en/" + vendor + "/" + model + ".xml");
                 document = saxReader.read(is);
            }
        } catch (Exception e) {
            // Open and parse errors are logged and swallowed, so callers receive null instead of
            // an exception.
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released whether or not the parse
            // succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return document;
    }

    /**
     * 初始化 device 对象
     */
    private static void initDevice(SolarDevice sd, Element device) {
        // All three attributes are required; if one is absent, attribute returns null and getValue
        // throws.
        sd.name = device.attribute("name").getValue();
        sd.desc = device.attribute("desc").getValue();
        sd.vendor = device.attribute("vendor").getValue();
    }

    /**
     * 初始化 models 对象
     */
    private static void initModels(SolarDevice sd, Element rated) {
        sd.models.clear();
        Iterator iterator = rated.elementIterator();
        while (iterator.hasNext()) {
            Element model = (Element) iterator.next();
            String key = model.attributeValue("key");

            Map<String, String> map = new LinkedHashMap<>();
            Iterator iterator2 = model.elementIterator();
            while (iterator2.hasNext()) {
                Element item = (Element) iterator2.next();
                String key2 = item.attributeValue("key");
                String value2 = item.attributeValue("value");
                map.put(key2, value2);
            }
            sd.models.put(key, map);
        }
    }

    /**
     * The element text becomes the signal name, and the address attribute must be an integer or
     * Integer.valueOf throws NumberFormatException.
     */
    private static void initAnalogSignal(Map<Integer,SolarSignalAnalog> signals, Element signalElements){

        Iterator iterator = signalElements.elementIterator();
        while(iterator.hasNext()){
            Element data = (Element) iterator.next();

            int address = Integer.valueOf(data.attributeValue("address"));
            String name = (String)data.getText();
            SolarSignalAnalog signal = new SolarSignalAnalog(address,name);
            signal.parse = data.attributeValue("parse");
            signal.unit = data.attributeValue("unit");

            if(data.attribute("factor") != null){
                // Without a factor attribute the signal keeps its default factor, which initDigit
                // then reads.
                signal.factor = Integer.valueOf((String)data.attribute("factor").getData());
            }

            if(data.attribute("signalCode") != null){
                signal.signalCode = (String)data.attributeValue("signalCode");
            }

            // The list attribute is required once isEnum is present, even when isEnum is "false".
            // Items alternate between an integer key and a label. For example, "0,A,1,B,2" has
            // five items: i=0 and i=1 store 0→A and 1→B, and at i=2 the check 5<5 fails, so the
            // unpaired trailing item is dropped.
            if(data.attribute("isEnum") != null){
                signal.isEnum = Boolean.valueOf((String)data.attribute("isEnum").getData());
                signal.enumValues = new SparseArray<String>();
                String listStr = (String)data.attribute("list").getData();
                String[] listArray = listStr.split(",");
                int i=0;
                while( i*2+1 < listArray.length ){//index : start from 0
                    int Key = Integer.valueOf(listArray[i*2]);
                    String Value = listArray[i*2+1];
                    signal.enumValues.put(Key,Value);
                    i++;
                }
            }

            if(data.attribute("unitFactor") != null){
                signal.unitFactor = Integer.valueOf(data.attributeValue("unitFactor"));
            }



            // These must run after parse and factor are set, because they derive length and digit
            // from them. A signal that repeats an address replaces the earlier one in the map.
            initParseType(signal);
            initDigit(signal);

            signals.put(address, signal);
        }
    }

    /**
     * The isReserve and isAlert flags react only to whether the attribute exists, not to its
     * value. v0 and v1 are stored as given and are null when absent.
     */
    private static void  initDigitalSignal(Map<Integer,SolarSignalDigital> signals, Element signalElements){
        Iterator iterator = signalElements.elementIterator();
        while(iterator.hasNext()){
            Element data = (Element)iterator.next();
            int address = Integer.parseInt(data.attributeValue("address"));
            String name = (String)data.getText();
            SolarSignalDigital solarSignalDigital = new SolarSignalDigital(address,name);

            if(data.attribute("isReserve") != null){
                solarSignalDigital.isReserve = true;
            }

            solarSignalDigital.v0 = data.attributeValue("v0");
            solarSignalDigital.v1 = data.attributeValue("v1");

            if(data.attribute("isAlert") != null){
                // Any isAlert attribute, whatever its text, sets the flag to false.
                solarSignalDigital.isAlert = false;
            }

            signals.put(address,solarSignalDigital);
        }
    }


    /**
     * The length is in bytes: the 32-bit types take 4 and every other type takes 2, and the
     * message builders halve it to get a register count. A null parse value makes the switch throw
     * NullPointerException.
     */
    private static void initParseType(SolarSignalAnalog signal){
        String type = signal.parse;
        switch(type){
            case "uint32":
                signal.length = 4;
                break;
            case "int32":
                signal.length = 4;
                break;
            case "uint32swap":
                signal.length = 4;
                break;
            case "int16":
            case "uint16":
            default:
                signal.length = 2;
                break;
        }

    }

    /**
     * The factor is divided by 10 until it is 1 or less, counting the steps. A factor of 100 gives
     * 10 then 1, so digit is 2, while 50 gives 5 then 0, also 2. A factor of 1, 0 or a negative
     * value gives 0.
     */
    private static void initDigit(SolarSignalAnalog signal){
        int digit = 0;
        int factor = signal.factor;
        while(factor > 1){
            factor /= 10;
            digit ++;
        }
        signal.digit = digit;
    }

    /**
     * A signal joins the current context when its address is not beyond offset+count, otherwise a
     * new context starts. For example, a uint32 at 10 gives {10,2}. An int16 at 12 is not beyond
     * 12, so the context becomes {10,3}. A signal at 20 is beyond 13, so {10,3} is stored and
     * {20,1} starts. An empty list throws IndexOutOfBoundsException at get(0).
     */
    private static void initAnalogMessage(List<ModbusMessageContext> modbusMessageContextList,int functionCode,List<SolarSignalAnalog> signals){
        ModbusMessageContext msg = new ModbusMessageContext(functionCode);
        msg.offset = signals.get(0).address;
        msg.count = signals.get(0).length / 2;
        for (int i=0;i<signals.size();i++){
            // A single signal produces exactly one context, built before the loop.
            if(i == signals.size() -1 && i == 0){
                modbusMessageContextList.add(msg);
                break;
            }

            if(i != 0){
                if(msg.offset+msg.count < signals.get(i).address){
                    modbusMessageContextList.add(msg);
                    msg = new ModbusMessageContext(functionCode);
                    msg.offset = signals.get(i).address;
                    msg.count = signals.get(i).length / 2;
                }else{
                    msg.count += signals.get(i).length / 2;
                }
                // The last context is only added here, so the final group is not lost when the
                // loop ends.
                if(i == signals.size() -1){
                    modbusMessageContextList.add(msg);
                    break;
                }
            }
        }
    }

    /**
     * Each digital signal counts as one unit, and it merges only when its address equals
     * offset+count exactly. For example, addresses 5, 6, 7 and 9 give {5,3}, and then at the last
     * index 8≠9 stores {5,3} and {9,1}.
     */
    private static void initDigitalMessage(List<ModbusMessageContext> modbusMessageContextList,int functionCode,List<SolarSignalDigital> signals){
        ModbusMessageContext msg = new ModbusMessageContext(functionCode);
        msg.offset = signals.get(0).address;
        msg.count = 1;
        for (int i=0;i<signals.size();i++){
            if(i == 0 && i == signals.size()-1){
                modbusMessageContextList.add(msg);
                break;
            }

            if(i == signals.size() - 1){
                if(msg.offset + msg.count != signals.get(i).address){
                    modbusMessageContextList.add(msg);
                    msg = new ModbusMessageContext(functionCode);
                    msg.offset = signals.get(i).address;
                    msg.count = 1;
                    modbusMessageContextList.add(msg);
                }else{
                    msg.count ++ ;
                    modbusMessageContextList.add(msg);
                }
                break;
            }

            // Index 0 is already in msg, so comparison starts with the second signal.
            if(i == 0){
                continue;
            }

            if(msg.offset + msg.count == signals.get(i).address){
                msg.count ++ ;
            }else{
                modbusMessageContextList.add(msg);
                msg = new ModbusMessageContext(functionCode);
                msg.offset = signals.get(i).address;
                msg.count = 1;
            }

        }
    }

}
