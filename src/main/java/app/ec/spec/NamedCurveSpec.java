package app.ec.spec;

import curve.ECPointWrapper;
import curve.EllipticCurveParams;

import java.math.BigInteger;

/** parameter spec for named EC domain parameters. */
public class NamedCurveSpec extends AbstractCurveSpec {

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
     * @param cofactor
     *            the cofactor
     * @param seed
     *            the seed for the curve
     */
    public NamedCurveSpec(
            String name, EllipticCurveParams params, ECPointWrapper generator, BigInteger order,
            BigInteger cofactor, byte[] seed) {
        super(params, generator, order, cofactor, seed);
        this.name = name;
    }
}
