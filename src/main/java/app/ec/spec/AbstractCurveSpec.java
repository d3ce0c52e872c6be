package app.ec.spec;

import curve.ECPointWrapper;
import curve.EllipticCurveParams;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The abstract base class that represents EC domain parameters.
 */
public abstract class AbstractCurveSpec implements AlgorithmParameterSpec {

    private EllipticCurveParams curve;

    private ECPointWrapper generator;

    private BigInteger order;

    private BigInteger cofactor;

    private byte[] seed;

    /**
     * construct an abstract EC domain parameter object.
     *
     * @param curve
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
    public AbstractCurveSpec(
            EllipticCurveParams curve, ECPointWrapper generator, BigInteger order,
            BigInteger cofactor, byte[] seed) {
        this.curve = curve;
        this.generator = generator.normalize();
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }

    /** the elliptic curve */
    public EllipticCurveParams getCurve() {
        return curve;
    }

    /** the base point */
    public ECPointWrapper getGenerator() {
        return generator;
    }

    /** the order of the base point. */
    public BigInteger getOrder() {
        return order;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractCurveSpec)) {
            return false;
        }
        AbstractCurveSpec spec = (AbstractCurveSpec) obj;
        return (getCurve().isSameCurve(spec.getCurve()) && getGenerator().isSamePoint(spec.getGenerator()));
    }

    @Override
    public int hashCode() {
        return getCurve().hashCode() ^ getGenerator().hashCode();
    }
}
