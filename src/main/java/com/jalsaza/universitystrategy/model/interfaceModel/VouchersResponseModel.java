package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

/**
 * Older version's reply of the user's vouchers list.
 */
public class VouchersResponseModel extends InterfaceResponseBase {

    public VouchersListModel res;

    public static class VouchersListModel {
        public List<VoucherModel> list;
    }

    /**
     * Validity and Remark are capitalised as the server sends them.
     */
    public static class VoucherModel {
        public String money; // 面值，数字字符串
        public String key; // 券码
        public String Validity; // 有效期
        public String Remark; // 备注
    }
}
