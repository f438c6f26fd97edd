package com.zs.app.view.bankcardutil;

/**
 * Names the issuing bank of a card number from its leading digits (BIN).
 */
public class BankInfoUtil {

    private static final String[][] BINS = {
            {"622202", "中国工商银行"}, {"622848", "中国农业银行"}, {"621700", "中国建设银行"},
            {"436742", "中国建设银行"}, {"621661", "中国银行"}, {"601382", "中国银行"},
            {"622262", "交通银行"}, {"622588", "招商银行"}, {"621483", "招商银行"},
            {"622700", "中国建设银行"}, {"621799", "中国邮政储蓄银行"}, {"622150", "中国邮政储蓄银行"},
            {"622689", "中信银行"}, {"622660", "中国光大银行"}, {"622622", "中国民生银行"},
            {"622155", "平安银行"}, {"622908", "兴业银行"}, {"622521", "上海浦东发展银行"}
    };

    /** The bank's name, or "" when the prefix is unknown. */
    final String bankName;

    public BankInfoUtil(String cardNumber) {
        String name = "";
        if (cardNumber != null) {
            for (String[] bin : BINS) {
                if (cardNumber.startsWith(bin[0])) {
                    name = bin[1];
                    break;
                }
            }
        }
        bankName = name;
    }
}
