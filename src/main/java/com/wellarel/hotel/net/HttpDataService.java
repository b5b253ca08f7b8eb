/*
 * Builds XML request documents for a hotel booking and shopping backend and posts each one to a
 * single service endpoint. Every public builder writes a `<body>` that starts with a
 * `<functionid>` naming the server operation, then adds that operation's fields. `common` joins
 * the body with a freshly built `<head>` inside one `<request>` root and hands the XML to
 * `HttpConnection.postRequest`. The `HttpData` it returns is what each builder returns. The user
 * id and token are read from `Constant` when each request is built, so whatever `Constant` holds
 * at that moment goes into the header.
 */
package com.wellarel.hotel.net;

import android.text.TextUtils;

import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.AddressParam;
import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.task.param.AuditOrderTaskParam;
import com.wellarel.hotel.task.param.BussinessAreaTaskParam;
import com.wellarel.hotel.task.param.CategoryListTaskParam;
import com.wellarel.hotel.task.param.ProductDetailTaskParam;
import com.wellarel.hotel.task.param.ProductListTaskParam;
import com.wellarel.hotel.task.param.SPCommentListTaskParam;
import com.wellarel.hotel.util.DateUtil;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * Stateless holder of static builders; the XML is assembled by plain string concatenation, so the
 * element order written here is the order the server receives.
 */
public class HttpDataService {

	/**
	 * The fixed client-identity part of every header, computed once as a `static final` string;
	 * only the per-request elements are added in `doHead`.
	 */
	private static final String HEAD_FINAL = "<clienttype>" + Constant.CLIENT_TYPE + "</clienttype>"
			+ "<os>" + Constant.CLIENT_OS + "</os>" + "<clientua>" + Constant.CLIENT_UA + "</clientua>"
			+ "<clientversion>" + Constant.VERSION + "</clientversion>";


	/**
	 * Wraps a URL in an Apache `HttpGet`.
	 */
	public static HttpGet getGETCTWap(String url) {
		return new HttpGet(url);
	}

	/**
	 * Wraps a URL in an Apache `HttpPost`; `common` uses it to create the request object it passes
	 * along with the XML.
	 */
	public static HttpPost getPOSTCTWap(String url) {
		return new HttpPost(url);
	}

	/**
	 * Rebuilt on every call, so a user id or token that `Constant` receives after login shows up
	 * in the next request without any reset.
	 */
	private static String doHead() {
		StringBuffer sb = new StringBuffer();
		sb.append("<head>");
		sb.append(HEAD_FINAL);
		// `tranid` takes whatever string `DateUtil.getFormatTime()` returns at build time, so two
		// requests built at different moments can carry different values.
		sb.append(String.format("<tranid>%s</tranid>", DateUtil.getFormatTime()));
		sb.append(String.format("<userid>%s</userid>", Constant.getUserid()));
		// `username` is always sent as an empty element; the body builders carry any user name the
		// server needs.
		sb.append(String.format("<username>%s</username>", ""));
		// A null token or user id from `Constant` is printed by `%s` as the text `null` rather
		// than an empty element.
		sb.append(String.format("<ut>%s</ut>", Constant.getToken()));
		sb.append("</head>");

		return sb.toString();
	}

	/**
	 * Wraps head and body in the `<request>` root after the XML declaration. Head must come before
	 * body, because the body builders do not repeat the header fields.
	 */
	private static String doXml(String head, String body) {
		StringBuffer sb = new StringBuffer(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<request>");
		sb.append(head);
		// `TextUtils.isEmpty` is true for both null and an empty string, so either gives a request
		// holding only the head.
		if (!TextUtils.isEmpty(body)) {
			sb.append(body);
		}
		sb.append("</request>");

		return sb.toString();
	}

	/**
	 * Every body begins with this element; it selects the server-side operation, for example
	 * `sj_login` or `productlist`.
	 */
	private static String doFunctionid(String functionid) {

		return String.format("<functionid>%s</functionid>", functionid);
	}

	// 用户输入的文本写入XML前转义 &、<、>
	private static String escape(Object value) {
		// `&` must be replaced first, otherwise the `&` inside a freshly written `&lt;` would
		// become `&amp;lt;`. Example: `a<b&c` becomes `a&lt;b&amp;c`. Quotes are left as they are,
		// since the values only appear as element text. A null argument becomes the four
		// characters `null` through `String.valueOf`.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Shared tail of every builder: header, envelope, POST to the one service URL, and return of
	 * whatever `HttpConnection` produces.
	 */
	private static HttpData common(String body) {
		// The header is built here, per call, and not cached, which keeps its `tranid` and token
		// current.
		String head = doHead();
		String xml = HttpDataService.doXml(head, body);

		// Every operation goes to this same URL; the `functionid` in the body is what tells them
		// apart.
		HttpPost post = HttpDataService
				.getPOSTCTWap("https://www.hotel-api.example/hotel/client/xml/service.do");
		return HttpConnection.postRequest(post, xml);
	}

	// 图片上传
	public static HttpData uploadPhoto(String filename, String path) {
		// The stored name is prefixed with the current user id and an underscore; for example id
		// `42` and `a.jpg` give `42_a.jpg`.
		return HttpConnection.uploadPhoto(Constant.getUserid() + "_" + filename, path);
	}

	// 获取短信验证码
	public static HttpData getPhonecode(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("getphonecode"));
		// The phone number is escaped; `codetag` goes in as its `toString` text. The array must
		// hold at least two entries, or indexing throws `ArrayIndexOutOfBoundsException`.
		body.append(String.format("<phone>%s</phone>", escape(params[0])));
		body.append(String.format("<codetag>%s</codetag>", params[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 注册手机
	public static HttpData registPhone(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("registphone"));
		body.append(String.format("<phone>%s</phone>", escape(params[0])));
		body.append(String.format("<code>%s</code>", escape(params[1])));
		// Index order is fixed: phone, code, password, referrer, username, so callers must fill
		// all five slots in that sequence.
		body.append(String.format("<password>%s</password>", escape(params[2])));
		body.append(String.format("<referrer>%s</referrer>", escape(params[3])));
		body.append(String.format("<username>%s</username>", escape(params[4])));
		body.append("</body>");
		return common(body.toString());
	}

	// 登录
	public static HttpData login(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("sj_login"));
		// The `account` element takes `params[0]` and `password` takes `params[1]`; both are
		// escaped before insertion.
		body.append(String.format("<account>%s</account>", escape(params[0])));
		body.append(String.format("<password>%s</password>", escape(params[1])));
		body.append("</body>");
		return common(body.toString());
	}

	// 找回密码
	public static HttpData findPassword(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("findpassword"));
		body.append(String.format("<phone>%s</phone>", escape(params[0])));
		body.append(String.format("<code>%s</code>", escape(params[1])));
		body.append(String.format("<newpassword>%s</newpassword>", escape(params[2])));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取地址列表
	public static HttpData getAddressList(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("shaddresslist"));
		// The three flags are written unescaped in the order default, freight, pay type, so
		// callers pass them in that order.
		body.append(String.format("<getdefault>%s</getdefault>", params[0]));
		body.append(String.format("<getfreight>%s</getfreight>", params[1]));
		body.append(String.format("<getpaytype>%s</getpaytype>", params[2]));
		body.append("</body>");
		return common(body.toString());
	}

	// 保存地址
	public static HttpData saveAddress(Object obj) {
		// The cast throws `ClassCastException` if the caller passes anything other than an
		// `AddressParam`.
		AddressParam param = (AddressParam) obj;
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("updateshaddress"));
		body.append("<address>");
		// An id that prints as empty or null is passed through as-is; any create-versus-update
		// choice is left to the server.
		body.append(String.format("<addressid>%s</addressid>", param.id));
		body.append(String.format("<consignee>%s</consignee>", escape(param.name)));
		body.append(String.format("<consigneeaddress>%s</consigneeaddress>",
				escape(param.address2)));
		body.append(String.format("<consigneephone>%s</consigneephone>",
				escape(param.phone)));
		body.append(String
				.format("<isdefault>%s</isdefault>", param._default));
		body.append(String.format("<province>%s</province>", param.province));
		body.append(String.format("<city>%s</city>", param.city));
		body.append(String.format("<area>%s</area>", param.area));
		// `address1` fills `<pca>` and `address2` fills `<consigneeaddress>`, so the two address
		// fields land in differently named elements.
		body.append(String.format("<pca>%s</pca>", escape(param.address1)));
		body.append(String.format("<postcode>%s</postcode>", escape(param.postalcode)));
		body.append("</address>");
		body.append("</body>");
		return common(body.toString());
	}

	// 删除地址
	public static HttpData deleteshaddress(Object obj) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("deleteshaddress"));
		// `obj` is the address id itself, printed through `%s`.
		body.append(String
				.format("<addressid>%s</addressid>", obj));
		body.append("</body>");
		return common(body.toString());
	}

	// 意见反馈
	public static HttpData feedback(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("feedback"));
		// Title, content and email are all free text and all go through `escape`.
		body.append(String.format("<title>%s</title>", escape(params[0])));
		body.append(String.format("<content>%s</content>", escape(params[1])));
		body.append(String.format("<email>%s</email>", escape(params[2])));
		body.append("</body>");
		return common(body.toString());
	}

	// 微信生成订单
	public static HttpData bornwxorder(Object param, Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("sj_bornwxorder"));
		body.append("<products>");
		@SuppressWarnings("unchecked")
		ArrayList<BuycarItem> item = (ArrayList<BuycarItem>) param;
		// Each cart item becomes one `<product>`. An empty list still sends an empty
		// `<products></products>` wrapper.
		for (int i = 0; i < item.size(); i++) {
			body.append("<product>");
			body.append(String.format("<productid>%s</productid>",
					item.get(i).productId));
			// `%d` needs `buycount` to be an integral type; `String.format` throws
			// `IllegalFormatConversionException` otherwise. The item's `normtitle` is written into
			// the `<norm>` element.
			body.append(String.format("<buycount>%d</buycount>", item.get(i).buycount));
			body.append(String.format("<norm>%s</norm>", item.get(i).normtitle));
			body.append(String.format("<indate>%s</indate>", item.get(i).indate));
			body.append(String.format("<outdate>%s</outdate>", item.get(i).outdate));
			body.append("</product>");
		}
		body.append("</products>");
		// `params` must have six entries: address id, remark, pay type, contact name, contact
		// phone and the use-balance flag.
		body.append(String.format("<addressid>%s</addressid>", params[0]));
		body.append(String.format("<remark>%s</remark>", escape(params[1])));
		body.append(String.format("<paytype>%s</paytype>", params[2]));
		body.append(String.format("<peoplename>%s</peoplename>", escape(params[3])));
		body.append(String.format("<peoplephone>%s</peoplephone>", escape(params[4])));
		body.append(String.format("<isuserbalance>%s</isuserbalance>", params[5]));
		// The balance amount is always sent as `0` here, whatever `isuserbalance` says.
		body.append(String.format("<balance>%s</balance>", 0));
		body.append("</body>");
		return common(body.toString());
	}

	// 我的订单列表
	public static HttpData orderlist(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("sj_orderlist"));
		// `params` are page number, status and product type, in that order.
		body.append(String.format("<pageno>%s</pageno>", params[0]));
		body.append(String.format("<status>%s</status>", params[1]));
		body.append(String.format("<producttype>%s</producttype>", params[2]));
		body.append("</body>");
		return common(body.toString());
	}

	// 订单详情
	public static HttpData orderdetail(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("sj_orderdetail"));
		// The order id is printed through `%s`; a null id becomes the text `null`.
		body.append(String.format("<orderid>%s</orderid>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 确认收货
	public static HttpData qrreceived(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("qrreceived"));
		body.append(String.format("<orderid>%s</orderid>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 我的购物车列表
	public static HttpData getMybuycar(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("getmybuycar"));
		// Page number, page size, product type and type come from `params[0]` through `params[3]`.
		body.append(String.format("<pageno>%s</pageno>", params[0]));
		body.append(String.format("<pagesize>%s</pagesize>", params[1]));
		body.append(String.format("<producttype>%s</producttype>", params[2]));
		body.append(String.format("<type>%s</type>", params[3]));
		body.append("</body>");
		return common(body.toString());
	}

	// 购物车添加
	public static HttpData addtocar(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("addtocar"));
		// `params[0]` selects the add mode. `"0"` adds one product with count, spec and stay
		// dates. `"1"` sends an `scproductid`. `"2"` sends a seller id. Any other value sends just
		// the function id. A null `params[0]` throws `NullPointerException` at `toString`.
		if("0".equals(params[0].toString())){
			body.append("<products>");
			body.append("<product>");
			body.append(String.format("<productid>%s</productid>", params[1]));
			body.append(String.format("<buycount>%s</buycount>", params[2]));
			body.append(String.format("<normtitle>%s</normtitle>", params[3]));
			body.append(String.format("<indate>%s</indate>", params[4]));
			body.append(String.format("<outdate>%s</outdate>", params[5]));
			body.append("</product>");
			body.append("</products>");
		}
		else if("1".equals(params[0].toString())){
			body.append(String.format("<scproductid>%s</scproductid>", params[1]));
		}
		else if("2".equals(params[0].toString())){
			body.append(String.format("<sellerid>%s</sellerid>", params[1]));
		}
		body.append("</body>");
		return common(body.toString());
	}

	// 购物车移除
	public static HttpData removefromcar(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("removefromcar"));
		// Mode `"1"` sends a tag and mode `"2"` a seller id. For any other mode, such as `"0"`,
		// only the `<type>` element follows.
		if("1".equals(params[0].toString())){
			body.append(String.format("<tag>%s</tag>", params[1]));
		}
		else if("2".equals(params[0].toString())){
			body.append(String.format("<sellerid>%s</sellerid>", params[1]));
		}
		// Written after the mode-specific element, so the server receives the mode as well; for
		// example `{"2", 7}` yields `<sellerid>7</sellerid><type>2</type>`.
		body.append(String.format("<type>%s</type>", params[0]));
		body.append("</body>");
		return common(body.toString());
	}

	// 我的金币流水
	public static HttpData getMyCoinlog(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		// This function id is spelled `getmycointlog`.
		body.append(doFunctionid("getmycointlog"));
		body.append(String.format("<pageno>%s</pageno>", params[0]));
		body.append(String.format("<pagesize>%s</pagesize>", params[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 用户信息
	public static HttpData userdetail() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("userdetail"));
		body.append("</body>");
		return common(body.toString());
	}

	// 更新用户信息
	public static HttpData updateuser(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("updateuser"));
		// Only the nickname is escaped; logo, sex and birth date are inserted as their `toString`
		// text.
		body.append(String.format("<logo>%s</logo>", params[0]));
		body.append(String.format("<nickname>%s</nickname>", escape(params[1])));
		body.append(String.format("<sex>%s</sex>", params[2]));
		body.append(String.format("<borndate>%s</borndate>", params[3]));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取广告列表
	public static HttpData advlist(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("advlist"));
		body.append(String.format("<advtype>%s</advtype>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 首页
	public static HttpData index(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("sj_index"));
		body.append(String.format("<citycode>%s</citycode>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取分类列表
	public static HttpData getCategoryList(CategoryListTaskParam params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("categorylist"));
		// Reads public fields straight from the task parameter; a null `params` throws
		// `NullPointerException`.
		body.append(String.format("<parentid>%s</parentid>", params.parentid));
		body.append(String.format("<isall>%s</isall>", params.isall));
		body.append(String.format("<categorytype>%s</categorytype>", params.categorytype));
		body.append("</body>");
		return common(body.toString());
	}

	// 商品品牌筛选器
	public static HttpData getProductBrandList(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("productbrandlist"));
		body.append(String.format("<isgetbrand>%s</isgetbrand>", params[0]));
		body.append(String.format("<isgetprice>%s</isgetprice>", params[1]));
		body.append(String.format("<isgetcoinprice>%s</isgetcoinprice>", params[2]));
		body.append(String.format("<isgetcoinreturn>%s</isgetcoinreturn>", params[3]));
		body.append("</body>");
		return common(body.toString());
	}

	// 商品列表
	public static HttpData getProductList(Object param) {
		// A null parameter is allowed here and yields a body holding only the function id.
		ProductListTaskParam pltp = (ProductListTaskParam) param;
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("productlist"));
		if(pltp != null) {
			// A value of `-1` in any of the six price, coin-price or coin-return bounds means no
			// bound and becomes an empty element. For example, `pricemin = -1` gives
			// `<pricemin></pricemin>`, while `200` gives `<pricemin>200</pricemin>`. Only
			// `keyword` is escaped.
			body.append("<pageno>").append(pltp.pageNo).append("</pageno>")
				.append("<pagesize>").append(pltp.pageSize).append("</pagesize>")
				.append("<keyword>").append(escape(pltp.keyword)).append("</keyword>")
				.append("<categoryid>").append(pltp.categoryid).append("</categoryid>")
				.append("<sortfield>").append(pltp.sortfield).append("</sortfield>")
				.append("<sorttype>").append(pltp.sorttype).append("</sorttype>")
				.append("<pricemin>").append(pltp.pricemin == -1 ? "" : pltp.pricemin).append("</pricemin>")
				.append("<pricemax>").append(pltp.pricemax == -1 ? "" : pltp.pricemax).append("</pricemax>")
				.append("<coinpricemin>").append(pltp.coinpricemin == -1 ? "" : pltp.coinpricemin).append("</coinpricemin>")
				.append("<coinpricemax>").append(pltp.coinpricemax == -1 ? "" : pltp.coinpricemax).append("</coinpricemax>")
				.append("<coinreturnmin>").append(pltp.coinreturnmin == -1 ? "" : pltp.coinreturnmin).append("</coinreturnmin>")
				.append("<coinreturnmax>").append(pltp.coinreturnmax == -1 ? "" : pltp.coinreturnmax).append("</coinreturnmax>")
				.append("<productbrandid>").append(pltp.productbrandid).append("</productbrandid>")
				.append("<sellerid>").append(pltp.sellerid).append("</sellerid>")
				.append("<isspecial>").append(pltp.isspecial).append("</isspecial>")
				.append("<producttype>").append(pltp.producttype).append("</producttype>")
				.append("<starlevel>").append(pltp.starlevel).append("</starlevel>")
				.append("<isneedbook>").append(pltp.isneedbook).append("</isneedbook>")
				.append("<isgetbanner>").append(pltp.isgetbanner).append("</isgetbanner>")
				.append("<citycode>").append(pltp.citycode).append("</citycode>")
				.append("<advtype>").append(pltp.advtype).append("</advtype>");
		}
		body.append("</body>");
		return common(body.toString());
	}

	// 商品详情
	public static HttpData getProductDetail(Object param) {
		ProductDetailTaskParam taskParam = (ProductDetailTaskParam) param;
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("productdetail"));
		// `taskParam` is not null-checked, unlike the list builders, so a null argument throws
		// `NullPointerException`.
		body.append(String.format("<productid>%s</productid>", taskParam.productid));
		body.append(String.format("<isneedcomment>%s</isneedcomment>", taskParam.isneedcomment));
		body.append(String.format("<commentcount>%s</commentcount>", taskParam.commentcount));
		body.append("</body>");
		return common(body.toString());
	}

	// 酒店列表
	public static HttpData getHotelList(Object param) {
		ProductListTaskParam pltp = (ProductListTaskParam) param;
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("hotellist"));
		// Shares the `-1` no-bound rule with `getProductList`. It sends `areacode`, `islike` and
		// `istop` in place of `sellerid`, `producttype` and `isgetbanner`, and writes `citycode`
		// last.
		if(pltp != null) {
			body.append("<pageno>").append(pltp.pageNo).append("</pageno>")
				.append("<pagesize>").append(pltp.pageSize).append("</pagesize>")
				.append("<keyword>").append(escape(pltp.keyword)).append("</keyword>")
				.append("<categoryid>").append(pltp.categoryid).append("</categoryid>")
				.append("<sortfield>").append(pltp.sortfield).append("</sortfield>")
				.append("<sorttype>").append(pltp.sorttype).append("</sorttype>")
				.append("<pricemin>").append(pltp.pricemin == -1 ? "" : pltp.pricemin).append("</pricemin>")
				.append("<pricemax>").append(pltp.pricemax == -1 ? "" : pltp.pricemax).append("</pricemax>")
				.append("<coinpricemin>").append(pltp.coinpricemin == -1 ? "" : pltp.coinpricemin).append("</coinpricemin>")
				.append("<coinpricemax>").append(pltp.coinpricemax == -1 ? "" : pltp.coinpricemax).append("</coinpricemax>")
				.append("<coinreturnmin>").append(pltp.coinreturnmin == -1 ? "" : pltp.coinreturnmin).append("</coinreturnmin>")
				.append("<coinreturnmax>").append(pltp.coinreturnmax == -1 ? "" : pltp.coinreturnmax).append("</coinreturnmax>")
				.append("<productbrandid>").append(pltp.productbrandid).append("</productbrandid>")
				.append("<isspecial>").append(pltp.isspecial).append("</isspecial>")
				.append("<areacode>").append(pltp.areacode).append("</areacode>")
				.append("<starlevel>").append(pltp.starlevel).append("</starlevel>")
				.append("<isneedbook>").append(pltp.isneedbook).append("</isneedbook>")
				.append("<islike>").append(pltp.islike).append("</islike>")
				.append("<istop>").append(pltp.istop).append("</istop>")
				.append("<advtype>").append(pltp.advtype).append("</advtype>")
				.append("<citycode>").append(pltp.citycode).append("</citycode>");
		}
		body.append("</body>");
		return common(body.toString());
	}

	// 获取热搜标签
	public static HttpData getHotSearch() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("hotsearch"));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取酒店评级列表
	public static HttpData getStarLevel() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("getstarlevel"));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取商圈列表
	public static HttpData getBussinessArea(BussinessAreaTaskParam params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("getbussinessarea"));
		// The order is all flag, city code, then parent area id.
		body.append(String.format("<isall>%s</isall>", params.isall));
		body.append(String.format("<citycode>%s</citycode>", params.citycode));
		body.append(String.format("<parentareaid>%s</parentareaid>", params.parentareaid));
		body.append("</body>");
		return common(body.toString());
	}

	// 评论列表
	public static HttpData getSPCommentList(Object params) {
		SPCommentListTaskParam param = (SPCommentListTaskParam) params;
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("spcommentlist"));
		// A null product id or seller id becomes an empty element. `userid` has no such check, so
		// a null prints as the text `null`.
		body.append(String.format("<productid>%s</productid>", param.productid == null ? "" : param.productid));
		body.append(String.format("<userid>%s</userid>", param.userid));
		body.append(String.format("<sellerid>%s</sellerid>", param.sellerid == null ? "" : param.sellerid));
		body.append(String.format("<pageno>%s</pageno>", param.pageno));
		body.append(String.format("<pagesize>%s</pagesize>", param.pagesize));
		body.append(String.format("<type>%s</type>", param.type));
		body.append("</body>");
		return common(body.toString());
	}

	// 商家详情
	public static HttpData getSellerDetail(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("sellerdetail"));
		body.append(String.format("<sellerid>%s</sellerid>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取注册及协议
	public static HttpData getRegistIntro(Object functionid) {
		StringBuffer body = new StringBuffer("<body>");
		// The caller supplies the function id itself, so one method serves every introduction or
		// agreement operation named by that string.
		body.append(doFunctionid(functionid.toString()));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取金币规则
	public static HttpData getCoinRule() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("coinrule"));
		body.append("</body>");
		return common(body.toString());
	}

	// 猜你想搜
	public static HttpData getFindProduct(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("findproduct"));
		body.append(String.format("<keyword>%s</keyword>", escape(params[0])));
		body.append(String.format("<producttype>%s</producttype>", params[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 猜你喜欢
	public static HttpData getLikeList(Object[] param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("sj_like"));
		body.append(String.format("<producttype>%s</producttype>", param[0]));
		body.append(String.format("<isneedhotel>%s</isneedhotel>", param[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 评价
	public static HttpData auditOrder(Object param) {
		AuditOrderTaskParam taskParam = (AuditOrderTaskParam) param;
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("auditorder"));
		body.append(String.format("<orderid>%s</orderid>", taskParam.orderid));
		body.append(String.format("<content>%s</content>", escape(taskParam.content)));
		body.append(String.format("<kfstars>%d</kfstars>", taskParam.kfstars));
		body.append(String.format("<remarkstars>%d</remarkstars>", taskParam.remarkstars));
		body.append(String.format("<commentlevel>%d</commentlevel>", taskParam.commentlevel));
		// With no pictures, or a null list, the `<comimagelist>` wrapper is left out entirely
		// instead of being sent empty.
		if(taskParam.pics != null && taskParam.pics.size() > 0) {
			body.append("<comimagelist>");
			// The stars and level above use `%d`, so those fields must hold integral values;
			// picture entries use `%s` and need no particular type.
			for(int i = 0; i != taskParam.pics.size(); ++i) {
				body.append(String.format("<comimage>%s</comimage>", taskParam.pics.get(i)));
			}
			body.append("</comimagelist>");
		}
		body.append("</body>");
		return common(body.toString());
	}

	// 我的金币
	public static HttpData getMyGold() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("mygold"));
		// The current user id goes into the body here as well as into the header.
		body.append(String.format("<userid>%s</userid>", Constant.getUserid()));
		body.append("</body>");
		return common(body.toString());
	}

	// 修改密码
	public static HttpData updatepassword(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("updatepassword"));
		body.append(String.format("<phone>%s</phone>", escape(params[0])));
		// Old and new passwords are escaped separately, in the order phone, old password, new
		// password.
		body.append(String.format("<password>%s</password>", escape(params[1])));
		body.append(String.format("<newpassword>%s</newpassword>", escape(params[2])));
		body.append("</body>");
		return common(body.toString());
	}

	// 升级
	public static HttpData upgrade() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("upgrade"));
		body.append("</body>");
		return common(body.toString());
	}

	// 我的会员
	public static HttpData myvip() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("myvip"));
		body.append("</body>");
		return common(body.toString());
	}

	// 会员详情
	public static HttpData vipdetail(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("vipdetail"));
		// Page number comes first, then the level.
		body.append(String.format("<pageno>%s</pageno>", params[0]));
		body.append(String.format("<level>%s</level>", params[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 会员流水
	public static HttpData getViplog(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("getviplog"));
		body.append(String.format("<pageno>%s</pageno>", params[0]));
		// `vipuserid` comes from `params[1]`, after the page number.
		body.append(String.format("<vipuserid>%s</vipuserid>", params[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 分销统计
	public static HttpData getMyFxsituation() {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("myfxsituation"));
		body.append("</body>");
		return common(body.toString());
	}

	// 余额明细
	public static HttpData getInOutDetail(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("myinoutdetail"));
		// `params` hold the type, page number and page size, in that order.
		body.append(String.format("<type>%s</type>", params[0]));
		body.append(String.format("<pageno>%s</pageno>", params[1]));
		body.append(String.format("<pagesize>%s</pagesize>", params[2]));
		body.append("</body>");
		return common(body.toString());
	}

	// 提现列表
	public static HttpData getMyTxList(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("mytxlist"));
		body.append(String.format("<status>%s</status>", params[0]));
		body.append(String.format("<pageno>%s</pageno>", params[1]));
		body.append(String.format("<pagesize>%s</pagesize>", params[2]));
		body.append("</body>");
		return common(body.toString());
	}

	// 申请提现
	public static HttpData applyTx(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("applytx"));
		body.append(String.format("<bankid>%s</bankid>", params[0]));
		// The amount is written through `%s`, so it appears exactly as its `toString` text, for
		// example `100.5` for a `Double`.
		body.append(String.format("<price>%s</price>", params[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 绑定银行卡
	public static HttpData bindBank(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("bindbank"));
		body.append(String.format("<bankid>%s</bankid>", params[0]));
		// Bank id is printed as-is; the five text fields after it are escaped.
		body.append(String.format("<bankname>%s</bankname>", escape(params[1])));
		body.append(String.format("<bankcard>%s</bankcard>", escape(params[2])));
		body.append(String.format("<bankuname>%s</bankuname>", escape(params[3])));
		body.append(String.format("<bankopen>%s</bankopen>", escape(params[4])));
		body.append(String.format("<bankaddress>%s</bankaddress>", escape(params[5])));
		body.append("</body>");
		return common(body.toString());
	}

	// 我要充值
	public static HttpData charge(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("charge"));
		// Pay type first, then the amount, both unescaped.
		body.append(String.format("<paytype>%s</paytype>", params[0]));
		body.append(String.format("<price>%s</price>", params[1]));
		body.append("</body>");
		return common(body.toString());
	}

	// 获取推荐码
	public static HttpData getRefercode(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("refercode"));
		body.append(String.format("<sellerid>%s</sellerid>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 查询房价
	public static HttpData findRoomPrice(Object[] params) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("findroomprice"));
		// The product id and the check-in and check-out dates fill `params[0]` to `params[2]`.
		body.append(String.format("<productid>%s</productid>", params[0]));
		body.append(String.format("<indate>%s</indate>", params[1]));
		body.append(String.format("<outdate>%s</outdate>", params[2]));
		body.append("</body>");
		return common(body.toString());
	}

	// 申请退款
	public static HttpData refund(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("refund"));
		body.append(String.format("<orderid>%s</orderid>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 删除订单
	public static HttpData deleteorder(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("deleteorder"));
		body.append(String.format("<orderid>%s</orderid>", param));
		body.append("</body>");
		return common(body.toString());
	}

	// 支付宝回调
	public static HttpData zfbordernotice(Object param) {
		StringBuffer body = new StringBuffer("<body>");
		body.append(doFunctionid("zfbordernotice"));
		// The status is always `1`.
		body.append(String.format("<zfstatus>%d</zfstatus>", 1));
		// The payment result is wrapped in a CDATA section, so its markup characters are not
		// escaped and pass through as raw text.
		body.append(String.format("<zfresult>%s</zfresult>", "<![CDATA[" + param + "]]>"));
		body.append("</body>");
		return common(body.toString());
	}
}
