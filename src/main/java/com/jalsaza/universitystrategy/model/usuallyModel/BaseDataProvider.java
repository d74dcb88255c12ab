package com.jalsaza.universitystrategy.model.usuallyModel;

import java.io.Serializable;

/**
 * 列表数据的基类，可以放进Intent传递
 */

public class BaseDataProvider implements Serializable {

}
