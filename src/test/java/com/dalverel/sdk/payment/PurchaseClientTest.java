/*
 * Checks that PurchaseClient turns an error answer from the local payment server into an
 * IswException with the server's code and message. The server is started inside the test and
 * stopped after it.
 */
package com.dalverel.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.dalverel.sdk.exception.IswException;
import com.dalverel.sdk.model.RequestOptions;
import com.dalverel.sdk.payment.model.PaymentStatusRequest;
import com.dalverel.sdk.stub.PaymentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseClientTest {

    @After
    public void stopServer() {
        // Runs after the test whether it passed or failed, so the server does not outlive it.
        PaymentServer.stop();
    }

    @Test
    public void errorAnswerBecomesIswExceptionWithTheServersCodeAndMessage() throws Exception {
        PaymentServer.start();
        PaymentStatusRequest request = new PaymentStatusRequest();
        request.setTransactionRef("missing");
        try {
            // The server does not accept this access token, so getPaymentStatus must throw;
            // reaching fail means it returned normally.
            new PurchaseClient(RequestOptions.builder().setAccessToken("forged").build()).getPaymentStatus(request);
            fail();
        } catch (IswException e) {
            // Code and message must match the server's answer as sent.
            assertEquals("401", e.getCode());
            assertEquals("Invalid or missing access token", e.getMessage());
        }
    }
}
