/*
 * Feeds hand-written JSON replies to PayMethodParser, PayInfoParser and PayResultParser. Checks
 * which fields they keep, which missing parts become empty strings or null, and which replies give
 * no result at all.
 */
package com.alnofen.pay.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnofen.pay.data.PayInfo;
import com.alnofen.pay.data.PayMethodInfo;
import com.alnofen.pay.data.PayResult;
import com.alnofen.pay.data.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The middleware's JSON replies as the pay screens read them. */
@RunWith(RobolectricTestRunner.class)
public class PayParsersTest {

    @Test
    public void payMethodsKeepEachMethodsFields() {
        // status is a JSON number here and a string in the other replies; both read as 200. The
        // second method has only its number, so its name reads as an empty string.
        PayMethodInfo info = PayMethodParser.parserPayMethod("{\"status\":200,\"msg\":\"ok\",\"payment\":["
                + "{\"payMethodNo\":\"upay_alipay\",\"payMethodName\":\"支付宝\",\"imgUrl\":\"a.png\"},{\"payMethodNo\":\"upay_wechat\"}]}");
        assertEquals(200, info.status);
        assertEquals("ok", info.msg);
        assertEquals(2, info.payment.size());
        assertEquals("upay_alipay", info.payment.get(0).payMethodNo);
        assertEquals("支付宝", info.payment.get(0).payMethodName);
        // The reply's imgUrl lands in the field imUrl.
        assertEquals("a.png", info.payment.get(0).imUrl);
        assertEquals("", info.payment.get(1).payMethodName);
    }

    @Test
    public void payMethodsWithoutTheListKeepStatusOnly() {
        PayMethodInfo info = PayMethodParser.parserPayMethod("{\"status\":\"200\",\"msg\":\"ok\"}");
        assertEquals("ok", info.msg);
        // A reply with no payment array leaves the list null, not empty.
        assertNull(info.payment);
    }

    @Test
    public void orderKeepsItsNumberAndQrContent() {
        PayInfo info = PayInfoParser.parserPayInfo("{\"status\":\"200\",\"msg\":\"ok\",\"orderNo\":\"HP1-1\",\"data\":\"upay://pay?order=HP1-1\"}");
        // orderNo goes to order_no, and data, the QR content, goes to pay_info.
        assertEquals("HP1-1", info.order_no);
        assertEquals("upay://pay?order=HP1-1", info.pay_info);
        assertEquals(200, info.status);
        assertEquals("ok", info.msg);
        // A missing orderNo reads as an empty string, not null.
        assertEquals("", PayInfoParser.parserPayInfo("{\"status\":200}").order_no);
    }

    @Test
    public void orderStatusKeepsProductsAndTheirValidDate() {
        PayResult result = PayResultParser.parserPayResult("{\"status\":\"200\",\"msg\":\"ok\",\"info\":{\"order_status\":\"PAY_SUCCESS\","
                + "\"products\":[{\"code\":\"001\",\"name\":\"gems\",\"validDate\":{\"date\":1,\"day\":2,\"hours\":3,\"minutes\":4,"
                + "\"month\":5,\"seconds\":6,\"time\":1500000000000,\"timezoneOffset\":-480,\"year\":117}},{\"code\":\"002\",\"validDate\":{}}]}}");
        assertEquals("PAY_SUCCESS", result.info.order_status);
        Product first = result.info.products.get(0);
        assertEquals("001", first.code);
        assertEquals("gems", first.name);
        assertEquals(1, first.validDate.date);
        assertEquals(2, first.validDate.day);
        assertEquals(3, first.validDate.hours);
        assertEquals(4, first.validDate.minutes);
        assertEquals(5, first.validDate.month);
        assertEquals(6, first.validDate.seconds);
        // time is kept as a string even though the JSON holds a number.
        assertEquals("1500000000000", first.validDate.time);
        assertEquals(-480, first.validDate.timezoneOffset);
        assertEquals(117, first.validDate.year);
        // An empty validDate object becomes null.
        assertNull(result.info.products.get(1).validDate);

        PayResult noProducts = PayResultParser.parserPayResult("{\"status\":200,\"info\":{\"order_status\":\"WAIT_BUYER_PAY\",\"products\":[]}}");
        assertEquals("WAIT_BUYER_PAY", noProducts.info.order_status);
        // An empty products array reads as null, and so does a missing info object below.
        assertNull(noProducts.info.products);
        assertNull(PayResultParser.parserPayResult("{\"status\":200,\"msg\":\"ok\"}").info);
    }

    @Test
    public void errorsGiveNoResult() {
        // Every parser returns null for null, empty or non-JSON text, for a reply with no status,
        // and for status 500. The 500 reply gives null even though it carries payment and info.
        for (String bad : new String[] {null, "", "not json", "{\"msg\":\"ok\"}", "{\"status\":\"500\",\"payment\":[],\"info\":{}}"}) {
            assertNull(bad, PayMethodParser.parserPayMethod(bad));
            assertNull(bad, PayInfoParser.parserPayInfo(bad));
            assertNull(bad, PayResultParser.parserPayResult(bad));
        }
    }
}
