package com.lanmevia.solarechart.attribute;

import java.util.List;

/**
 * 图例组件配置
 */

public class Legend {

    /** 图例的数据，每一项是一个系列的名字。null 时不输出。*/
    public List<String> data;

}
