/*
 * Checks a purchase's signed data against its signature using an RSA public key supplied in
 * base64, and returns true only when the signature verifies. Empty inputs, a malformed key, and
 * any exception during decoding or verification each log a message through APJDeviceUtil.print and
 * yield false rather than throwing.
 */
package com.zaldelor.aplussdk.base.payment;

import android.util.Base64;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 用 Google Play 的 base64 公钥本地校验订单签名
 */
public class APJBillingSecurity {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String productId, String base64PublicKey, String signedData, String signature) {
        // Any empty key, data or signature is rejected before decoding, so no crypto work is
        // attempted on missing input.
        if (APJStringUtil.isEmpty(base64PublicKey) || APJStringUtil.isEmpty(signedData) || APJStringUtil.isEmpty(signature)) {
            APJDeviceUtil.print("verifyPurchase: key, data or signature is empty, productId = " + productId);
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding; anything else
            // makes generatePublic throw, which the catch below turns into false.
            PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The data is verified as its UTF-8 bytes, so the digest matches only if the signer
            // used that same byte form.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            boolean verified = sig.verify(Base64.decode(signature, Base64.DEFAULT));
            if (!verified) {
                APJDeviceUtil.print("verifyPurchase: signature verification failed, productId = " + productId);
            }
            return verified;
        } catch (Exception e) {
            APJDeviceUtil.print("verifyPurchase error: " + e.getMessage());
            return false;
        }
    }
}
