// Stand-in for the PayTM payment gateway SDK's PaytmClientCertificate (optional client certificate; the app passes null).
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
