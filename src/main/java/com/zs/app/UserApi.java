package com.zs.app;

import java.util.List;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserApi {


    @FormUrlEncoded
    @POST("/mobile/register_account")
    void registerAccount(@Field("mobile") String userName, @Field("nickname") String nickname, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    //获取信用预审信息
    @GET("/get_self_list")
    void getCreditSelfInfo(@Query("uid") String uid, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    //获取蚂蚁金服芝麻认证
    @GET("/mohe/{taskId}")
    void getAlipayVerify(@Path("taskId") String id, @Header("X-CSRF-TOKEN") String token,
                         @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 发起订单接口
     * amount ==> 订单金额(必填,String)订单金额，1500
     * strategy ==> 策略（必填，string）
     * period  ==> 期限(必填,String)期限固定1个月
     * link    ==> 订单链接(必填,String)
     */
    @FormUrlEncoded
    @POST("/flyingpig/createorder")
    void createOrder(
            @Field("link") String link,
            @Field("amount") String amount,
            @Field("prepay") String prepay,
            @Field("period") String period,
            @Field("strategy") String strategy,
            @Field("consignee_name") String consigneeName,
            @Field("consignee_phone") String consigneePhone,
            @Field("consignee_province") String consigneeProvince,
            @Field("consignee_address") String consigneeAddress,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    //身份证ocr 获取人脸识别ID
    //user_name ==> 真实姓名(必填,String)输入框获取

    @FormUrlEncoded
    @POST("/verifytoken")
    void goLivingCertification(@Field("name") String user_name, @Field("cardid") String cardid, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    //提交 ticketId

    @FormUrlEncoded
    @POST("/materials")
    void goGetTicketid(@Field("ticketId") String ticketId, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 获取订单订单list
     * uid ==> 用户id（必填，string）
     */
    @GET("/get_order_list")
    void getOrderList(
            @Query("uid") String uid,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);
    @GET("/get_order_list")
    void getOrderInfo(
            @Query("orderid") String orderid,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 订单取消
     * order_id ==> 订单id（必填，string）
     */
    @FormUrlEncoded
    @POST("/flyingpig/cancellation")
    void goCancelOrder(   @Field("order_id") String merchant_order_id,
                          @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 确认收货
    @FormUrlEncoded
    @POST("/flyingpig/goodsconfirm")
    void goodsConfirm(@Field("orderid") String orderid,
                      @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 获取该用户的担保人信息List
     */
    @GET("/get_bondsman_list")
    void getMybondsman(
            @Query("uid") String uid,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 获取订单的担保人列表
    @GET("/get_guarantee_list")
    void getGuaranteeList(
            @Query("uid") String uid,
            @Query("orderid") String orderid,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    //删除该用户的某个担保人信息
    @FormUrlEncoded
    @POST("/flyingpig/deletegurantee")
    void deletegurantee(
            @Field("gurantee") String gurantee,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 修改订单link链接
     * link ==> 订单链接
     */
    @FormUrlEncoded
    @POST("/flyingpig/modifyorder")
    void modifyOrder(
            @Field("orderid") String orderid,
            @Field("prepay") String prepay,
            @Field("amount") String amount,
            @Field("link") String link,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 终极接口2次认证
     * name   ==> 真实姓名(必填,String)
     * sfid   ==> 身份证号码(必填,String)
     * card   ==> 银行卡号(必填,String)
     * credit_form  =>业务ID(必填，int)
     * black_box    =>同盾黑盒子(必填，String)
     */
    @FormUrlEncoded
    @POST("/fourelements")
    void getFourelements(
            @Field("name") String name,
            @Field("sfid") String sfid,
            @Field("card") String card,
            @Field("credit_form") int credit_form,
            @Field("black_box") String black_box,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 运营商任务初始化
     * real_name       ==> 真实姓名(必填,String)
     * identity_code   ==> 身份证号(必填,String)
     */
    @FormUrlEncoded
    @POST("/yytask")
    void getOperatorTaskId(
            @Field("real_name") String real_name,
            @Field("identity_code") String identity_code,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 运营商第一次密码登录
     * task_id             ==> 任务(必填,String)
     * user_name           ：必填
     * user_pass           ：必填
     */
    @FormUrlEncoded
    @POST("/yyyzmfrist")
    void getOperatorFirstLogin(
            @Field("task_id") String task_id,
            @Field("user_name") String user_name,
            @Field("user_pass") String user_pass,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 运营商验证码
     * task_id             ==> 任务(必填,String)
     * sms_code            ==> 验证码(可选,String)
     * auth_code           ==> 图片验证码(可选,String)
     * task_stage:         ==> 必填，0：未知状态，1：短信状态，2：爬取状态
     */
    @FormUrlEncoded
    @POST("/yyyzmsec")
    void getOperatorVerification(
            @Field("task_id") String task_id,
            @Field("sms_code") String sms_code,
            @Field("auth_code") String auth_code,
            @Field("task_stage") String task_stage,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 验证码重新发送
     * task_id             ==> 任务(必填,String)
     */
    @FormUrlEncoded
    @POST("/yycheckyzm")
    void getAgainVerification(
            @Field("task_id") String task_id,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 社保登陆渠道
     */
    @GET("/sblogin/{channel_code}")
    void getSublimLogin(
            @Path("channel_code") String channel_code,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 获取城市ID
     * succedaneum         ==> 城市(必填,String),此字段传递返回数据中的field_company
     */
    @FormUrlEncoded
    @POST("/sbcity")
    void getSocialSecurityDistrict(
            @Field("succedaneum") String succedaneum,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 社保第一步登陆
     * channel_code     ==> 渠道(必填,String),选择对应的渠道信息选择后的数据
     * real_name        ==> 真实姓名(必填,String)，必传的
     * identity_code    ==> 个人身份证号(必填,String)，必传的
     */
    @FormUrlEncoded
    @POST("/sbtask")
    void goSocialSecurityLogin(
            @Field("channel_code") String channel_code,
            @Field("real_name") String real_name,
            @Field("identity_code") String identity_code,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 社保第二步登陆(密码登陆)
     * login_type       ==> 登录方式(必填,int),传 0 为密码登陆或 2 随机码登陆
     * task_id          ==> 任务 ID(必填,String),传递第一步返回的数据
     * user_name        ==> 用户 ID(可选,String),认证平台获取的基础信息: “用户 ID” (若该渠道登录方式选择密码登陆后，此项必填。传递第一步返回的数据)
     * user_pass        ==> 服务密码(可选,String),默认为第一步返回的数据
     */
    @FormUrlEncoded
    @POST("/sbyzmfrist")
    void goSocialSecurityLoginFrist(
            @Field("task_id") String task_id,
            @Field("login_type") String login_type,
            @Field("user_name") String user_name,
            @Field("user_pass") String user_pass,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 社保第三步 进入二级验证码
     * task_id             ==> 任务(必填,String)
     * sms_code            ==> 验证码(可选,String)
     * auth_code           ==> 图片验证码(可选,String)
     * task_stage:         ==> 必填，0：未知状态，1：短信状态，2：爬取状态
     */
    @FormUrlEncoded
    @POST("/sbyzmsec")
    void goSocialSecurityLoginTwo(
            @Field("task_id") String task_id,
            @Field("sms_code") String sms_code,
            @Field("auth_code") String auth_code,
            @Field("task_stage") String task_stage,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 第一步保存
     * nowaddress          ==> 现居住地址(必填,String)
     * nowaddress_more     ==> 详细的现居住地址(必填,String)
     * contractaddress     ==> 联系人地址(必填,String)
     * contractaddress_more==> 详细的联系人地址(必填,String)
     * receivingaddress    ==> 收货地址(必填,String)
     * receivingaddress_more ==> 详细的收货地址(必填,String)
     * company             ==> 现任公司(必填,String)
     * companyaddress      ==> 公司地址(必填,String)
     * companyaddress_more ==> 详细的公司地址(必填,String)
     * companytel          ==> 公司固定电话(必填,String)
     * contacts     ==> 联系人信息(必填,String)例如姓名|电话号码|关系(用英文符号竖线分割如 张三|150 0000 0000|配偶)
     * field_zfb_list      ==> 支付宝账号 ID(必填,String)
     */
    @FormUrlEncoded
    @POST("/shangchuan/address")
    void goSaveAddressRelation(
            @Field("nowaddress") String nowaddress,
            @Field("nowaddress_more") String nowaddress_more,
            @Field("contractaddress") String contractaddress,
            @Field("contractaddress_more") String contractaddress_more,
            @Field("receivingaddress") String receivingaddress,
            @Field("receivingaddress_more") String receivingaddress_more,
            @Field("company") String company,
            @Field("companyaddress") String companyaddress,
            @Field("companyaddress_more") String companyaddress_more,
            @Field("companytel") String companytel,
            @Field("contacts") String contacts,
            @Field("field_zfb_list") String field_zfb_list,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);


    /**
     * 第五步保存
     * face_img      ==><  "正面照"(必填,String)
     * reface_img    ==>  "反面照"(必填,string)
     * hand_img      ==> "手持身份证照"(必填,String)
     */
    @FormUrlEncoded
    @POST("/shangchuan/alinotify")
    void goTry(
            @Field("face_img") String face_img,
            @Field("reface_img") String reface_img,
            @Field("hand_img") String hand_img,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @GET("/get_recommend_list")
    void getRecommendList(@Query("uid") String uid, @Query("mobile") String mobile,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @GET("/configinfo/creditresult")
    void getHomeReminderText(Callback<String> callback);

    @GET("/special_customer_account")
    void getSpecialUid(
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    //获取初始化信息
    @GET("/entity_initconfig/{type}")
    void getUpdateVersion(@Path("type") String type, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    //获取 flyingpig 列表
    @GET("/get_flyingpig_list")
    void getFlyingPig(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @POST("/getaddress")
    @FormUrlEncoded
    void getAddressOrderNumber(@Field("atwill") String atwill, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 获取合同信息
     * btype   ==> (必填,String),   0体验单, 1接单, 2还款信息
     * bid   ==> (必填,String)
     */
    @FormUrlEncoded
    @POST("/flyingpig/contractsign")
    void getContractInfo(
            @Field("btype") String btype,
            @Field("bid") String bid,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @GET("/get_article_list")
    void getQuestionList(@Query("type") String type, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @POST("/zfborder/get_wx_orderinfo")
    @FormUrlEncoded
    void getWxOrderinfo(@Field("out_trade_no") String out_trade_no, @Field("total_fee") String total_fee,
                        @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @POST("/zfborder/get_zfb_orderinfo")
    @FormUrlEncoded
    void getZfbOrderinfo(@Field("out_trade_no") String out_trade_no, @Field("total_amount") String total_amount, @Field("pay_type") String pay_type, @Field("fp_is_used") String fp_is_used,
                         @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 获取还款表
    @POST("/flyingpig/getpaymenttable")
    @FormUrlEncoded
    void getPaymentTable(@Field("orderid") String orderid,
                         @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 获取修改后的还款表
    @POST("/flyingpig/getmodipaymenttable")
    @FormUrlEncoded
    void getModiPayMentTable(@Field("timelimit") String timelimit, @Field("amount") String amount,
                             @Field("strategy") String strategy, @Field("orderid") String orderid,
                             @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 月付账单
    @FormUrlEncoded
    @POST("/flyingpig/monthbill")
    void getMonthBill(@Field("uid") String uid, @Header("X-CSRF-TOKEN") String token,
                      @Header("Cookie") String cooke, Callback<String> callback);

    // 月付订单支付信息
    @POST("/flyingpig/monthpay")
    @FormUrlEncoded
    void getMonthPayinfo(@Field("channel") String channel, @Field("amount") String amount,
                         @Field("use_fp") String use_fp, @Field("out_trade_no") String out_trade_no,
                         @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke,
                         Callback<String> callback);

    // 订单支付信息
    @POST("/flyingpig/orderpay")
    @FormUrlEncoded
    void getOrderPayinfo(@Field("channel") String channel, @Field("type") String type,
                         @Field("use_fp") String use_fp, @Field("orderid") String orderid,
                         @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke,
                         Callback<String> callback);

    // 账单逾期列表
    @FormUrlEncoded
    @POST("/flyingpig/latebilllist")
    void getLateBillList(@Field("uid") String uid, @Header("X-CSRF-TOKEN") String token,
                         @Header("Cookie") String cooke, Callback<String> callback);

    // 账单支付全部借款
    @POST("/flyingpig/selfpayall")
    @FormUrlEncoded
    void getSelfPayAll(@Field("orderid") String orderid,
                       @Header("X-CSRF-TOKEN") String token,
                       @Header("Cookie") String cooke, Callback<String> callback);

    // 以租代购月付还款修改
    @POST("/flyingpig/changplan")
    @FormUrlEncoded
    void getChangePlan(@Field("contractid") String contractid,
                       @Header("X-CSRF-TOKEN") String token,
                       @Header("Cookie") String cooke, Callback<String> callback);

    // 以租代购月付还款修改提交
    @POST("/flyingpig/changplansign")
    @FormUrlEncoded
    void getChangePlanSign(@Field("contractid") String contractid, @Field("strategy") String strategy,
                           @Field("limit") String limit,
                           @Header("X-CSRF-TOKEN") String token,
                           @Header("Cookie") String cooke, Callback<String> callback);

    // 获取合同列表
    @GET("/get_contract_list")
    void getContract(@Query("orderid") String orderid, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @FormUrlEncoded
    @POST("/paylist/paymoney")
    void goPayment(@Field("uid") String uid, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @POST("/sbcheckyzm")
    @FormUrlEncoded
    void getResetSecurity(@Field("task_id") String task_id, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    //获取还款记录
    @GET("/get_bill_list")
    void getHuanKuanRecord(@Query("uid") String uid, @Query("type") String type, @Query("page") String page, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 获取铺垫表
     * strategy   ==> (必填,String), 还款策略
     * amount   ==> (必填,String),	额度
     * timelimit   ==> (必填,String), 期限
     * guarantee_list   ==> (必填,数组),	担保人列表
     */
    @FormUrlEncoded
    @POST("/flyingpig/trypaymenttable")
    void tryPaymentTable(
            @Field("timelimit") String timelimit,
            @Field("amount") String amount,
            @Field("strategy") String strategy,
            @Field("guarantees[]") List<String> guarantees,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 添加、更新担保人详情
     * orderid   ==> (必填,String)
     * info     ==> (必填,String)
     */
    @FormUrlEncoded
    @POST("/flyingpig/addgurantee2")
    void addGurantee(
            @Field("orderid") String orderid,
            @Field("info") String info,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    /**
     * 添加委托付款信息
     * otype   ==> (必填,string),0微信1支付宝2银行卡
     * gurantee     ==> (必填,string),用户绑定部分的id
     * province     ==> (选填,string),有支付宝信息的话可以不填省市区
     * address      ==> (选填,string),有支付宝信息的话可以不填详细地址
     * postcode     ==> (选填,string),邮编
     */
    @FormUrlEncoded
    @POST("/flyingpig/guranteecontact")
    void editGuInfo(@Field("otype") String otype, @Field("gurantee") String gurantee,
                    @Field("province") String province, @Field("address") String address ,
                    @Field("postcode") String postcode,
                    @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @GET("/ads")
    void getAds(
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @GET("/ads")
    void getAds(@Query("ads_distinction") String ads_distinction,
                @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 信用申请
    @POST("/flyingpig/credit_apply")
    @FormUrlEncoded
    void creditApply(@Field("name") String name, @Field("sfid") String sfid,
                           @Field("card") String card, @Field("contacts") String contacts,
                           @Field("address") String address,
                           @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 获取客服聊天ID
    @FormUrlEncoded
    @POST("/ezchat/get_custom_chatid")
    void createCustomChat(@Field("uid") String uid,
            @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 学历认证相关接口
    @GET("/diploma_verification")
    void getXueliInfo( @Query("uid") String uid,
                       @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @FormUrlEncoded
    @POST("/flyingpig/xl_apply")
    void xlApply(@Field("xlcode") String xlcode,
                     @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 系统公告
    @GET("/get_system_bulletin")
    void getSystemBulletin( @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    // 支付失败
    @POST("/ezpay/payfailed")
    @FormUrlEncoded
    void payFailed(@Field("out_trade_no") String out_trade_no,
                   @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @POST("/taxonomy_vocabulary/getTree")
    @FormUrlEncoded
    void getTaxonomyTree(@Field("vid") String vid, @Field("parent") String parent, @Field("maxdepth") String maxdepth, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @POST("/taxonomy_vocabulary/getTree")
    @FormUrlEncoded
    void getTaxonomyTree2(@Field("vid") String vid, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @POST("/entity_taxonomy_term")
    @FormUrlEncoded
    void updateTaxonomyTree(@Field("vid") String vid, @Field("tid") String tid, @Field("name") String name, @Field("description") String description, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

    @DELETE("/entity_taxonomy_term/{tid}")
    void deleteTerm(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, @Path("tid") String tid, Callback<String> callback);

    @POST("/entity_taxonomy_term")
    @FormUrlEncoded
    void creatTaxonomyTerm(@Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, @Field("vid") String vid, @Field("name") String name, @Field("description") String description,@Field("parent") String parent, Callback<String> callback);

    @GET("/qz-items-doctor")
    void getRecordData(@Query("rtype") String rtype, @Query("rid") String rid,@Query("tid") String tid, @Header("X-CSRF-TOKEN") String token, @Header("Cookie") String cooke, Callback<String> callback);

}
