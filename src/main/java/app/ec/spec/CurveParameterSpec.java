package app.ec.spec;

import curve.ECFieldChecker;
import curve.ECPointWrapper;
import curve.EllipticCurveParams;

import arrays.IntArrays;

import numeric.Components;
import numeric.FieldDescriptor;
import numeric.ScalarWithComponents;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * an overlay for an <code>ECParameterSpec</code> object that also holds the name of the
 * curve used to generate the parameters.
 */
public class CurveParameterSpec extends ECParameterSpec {

    /** the name of the curve these paramaters correspond to (if any). */
    private String name;

    /**
     * construct a EC domain parameter object for the given curve and public point.
     *
     * @param name
     *            the name of the curve
     * @param params
     *            the elliptic curve
     * @param generator
     *            the base point
     * @param order
     *            the order of the base point
     */
    public CurveParameterSpec(
            String name, EllipticCurveParams params, ECPointWrapper generator, BigInteger order) {
        super(buildCurve(params, null), buildGenerator(generator), order, 1);
        this.name = name;
    }

    private static EllipticCurve buildCurve(EllipticCurveParams curve, byte[] seed) {
        ECField field = buildField(curve.getField());
        BigInteger a = curve.getA().toBigInteger();
        BigInteger b = curve.getB().toBigInteger();
        return new EllipticCurve(field, a, b, seed);
    }

    private static ECField buildField(FieldDescriptor descriptor) {
        if (ECFieldChecker.isPrimeField(descriptor)) {
            return new ECFieldFp(descriptor.getCharacteristic());
        } else {
            ScalarWithComponents f = (ScalarWithComponents) descriptor;
            Components c = f.getComponents();
            int[] exponents = c.getExponents();
            int[] ks = IntArrays.reverse(IntArrays.copyRange(exponents, 1, exponents.length - 1));
            return new ECFieldF2m(c.getDegree(), ks);
        }
    }

    private static ECPoint buildGenerator(ECPointWrapper p) {
        ECPointWrapper np = p.normalize();
        return new ECPoint(np.getX().toBigInteger(), np.getY().toBigInteger());
    }
}
