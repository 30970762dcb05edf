/*
 * Signs on the sm2p256v1 curve through Bouncy Castle and converts between the signer's DER output
 * and a raw r and s pair. domainParams supplies the curve order that both conversions need.
 */
package com.zhuge;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;

import java.math.BigInteger;

/**
 * SM2 (curve sm2p256v1) signing of request bodies for the lock platform.
 */
public class EcCrypto {
    public static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    public static ECDomainParameters domainParams = new ECDomainParameters(SM2_CURVE.getCurve(), SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());

    /**
     * Signs msg with the user id; gives the signature's r and s.
     */
    public static BigInteger[] sign(ECPrivateKeyParameters key, byte[] id, byte[] msg) throws CryptoException {
        SM2Signer signer = new SM2Signer();
        // The id enters the SM2 digest together with the curve and the public key, so the verifier
        // must use the same id bytes.
        signer.init(true, new ParametersWithID(key, id));
        signer.update(msg, 0, msg.length);
        try {
            // generateSignature returns a DER sequence, which decoding against the order n splits
            // into r and s. A malformed encoding throws IOException, which is rethrown as
            // CryptoException.
            return StandardDSAEncoding.INSTANCE.decode(domainParams.getN(), signer.generateSignature());
        } catch (java.io.IOException e) {
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * DER encoding of r and s.
     */
    public static byte[] encodeResult(BigInteger[] rs) throws java.io.IOException {
        // rs must hold r at index 0 and s at index 1, the order sign returns them in.
        return StandardDSAEncoding.INSTANCE.encode(domainParams.getN(), rs[0], rs[1]);
    }
}
