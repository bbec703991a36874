/*
 * Runs the solver end to end on small cross-sections written as text, and checks its line
 * parameters against closed-form results and symmetries. Each test builds a stack string from the
 * helpers. solve puts a fixed header and a bottom ground plane before it, parses it and runs the
 * quasi-static calculation. Crosstalk and DC resistance need their own later calls on the same
 * solved object.
 */
package bem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.Parameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import topologies.IResultCallback;

class JnmmtlTest
{
    /**
     * Callback that drops progress and results, so the tests read every value from the solved
     * object.
     */
    private static final IResultCallback QUIET = new IResultCallback()
    {
        @Override
        public void progress(String text) { }

        @Override
        public void publish(Parameters parameters) { }

        @Override
        public void publish(String text) { }
    };

    /**
     * One dielectric layer in the text format, each option on a continued line; thickness is in
     * microns because of the header that solve writes.
     */
    private static String layer(double thickness, double er)
    {
        return "DielectricLayer d \\\n -thickness " + thickness + " \\\n -permittivity " + er + "\n";
    }

    /**
     * A group of number rectangular conductors, pitch apart, with copper conductivity; xOffset is
     * always 0 here, so a test that needs another offset rewrites that text.
     */
    private static String strip(String name, double width, double height, double y, int number, double pitch)
    {
        return "RectangleConductors " + name + " \\\n -number " + number + " \\\n -pitch " + pitch
                + " \\\n -conductivity 5.8e7 \\\n -width " + width + " \\\n -height " + height
                + " \\\n -xOffset 0 \\\n -yOffset " + y + "\n";
    }

    /**
     * The header gives a coupling length of 0.05, which XsctnIOTest shows is read as 50000
     * microns, a 25 ps rise time and 100 segments for conductors and dielectrics, then ground
     * plane g below the stack; out may be null, and a failed calculation fails the test here.
     */
    static Jnmmtl solve(String stack, PrintStream out) throws Exception
    {
        String xsctn = "set ::Stackup::couplingLength 0.05\nset ::Stackup::riseTime 25ps\n"
                + "set ::Stackup::defaultLengthUnits microns\nset CSEG 100\nset DSEG 100\nGroundPlane g\n" + stack;
        Jnmmtl mmtl = new Jnmmtl(0, 0);
        mmtl.nmmtl_parse_xsctn(new ByteArrayInputStream(xsctn.getBytes(StandardCharsets.UTF_8)));
        assertTrue(mmtl.nmmtl_qsp_calculate(out, QUIET));
        return mmtl;
    }

    @Test
    void roundWireInAirOverGround() throws Exception
    {
        Jnmmtl mmtl = solve("CircleConductors w \\\n -diameter 100 \\\n -xOffset 0 \\\n -yOffset 150\n", null);
        // 60·ln(4 + √15) is 60·acosh(4), about 123.8 ohm, the round-wire-over-ground formula; the
        // tolerance is 1 percent of that, and in air the effective permittivity must be exactly 1.
        assertEquals(60 * Math.log(4 + Math.sqrt(15)), mmtl.getImpedance(0), 0.01 * 123.8);
        assertEquals(1, mmtl.getEffectiveDielectricConstant(0), 1e-6);
    }

    @Test
    void striplineCentredBetweenGrounds() throws Exception
    {
        // Cohn, zero thickness: 376.73 / (4 sqrt(er)) K(k) / K(k'), k = sech(pi w / 2b) = 50.2 ohm
        Jnmmtl mmtl = solve(layer(199.5, 4) + strip("s", 200, 1, 0, 1, 0) + layer(200.5, 4) + "GroundPlane top\n", null);
        // The two layers add up to 400 microns between the grounds, so the 1 micron strip sits
        // halfway; in one permittivity of 4 the effective value must also be 4.
        assertEquals(4, mmtl.getEffectiveDielectricConstant(0), 0.04);
        assertEquals(50.2, mmtl.getImpedance(0), 0.03 * 50.2);
    }

    @Test
    void microstripOnSubstrate() throws Exception
    {
        // Hammerstad-Jensen: Z0 = 74.1 ohm, er_eff = 2.91
        Jnmmtl mmtl = solve(layer(200, 4) + strip("s", 200, 1, 0, 1, 0), null);
        // Tolerances are 3 percent of the expected values; the velocity must be c/√εeff in metres
        // per second, and with a single signal there is no odd mode, so its impedance reads 0.
        assertEquals(74.1, mmtl.getImpedance(0), 0.03 * 74.1);
        assertEquals(2.91, mmtl.getEffectiveDielectricConstant(0), 0.03);
        assertEquals(299792458 / Math.sqrt(mmtl.getEffectiveDielectricConstant(0)), mmtl.getPropagationVelocity(0), 1);
        assertEquals(0, mmtl.getImpedanceOdd());
    }

    @Test
    void stackTurnedUpsideDownBetweenGroundsIsTheSameLine() throws Exception
    {
        // The same two layers in the opposite order; offsetting the 20 micron strip by minus its
        // height mirrors its place, so between two grounds both stacks are one line seen from
        // either side.
        Jnmmtl up = solve(layer(100, 2) + strip("s", 150, 20, 0, 1, 0) + layer(300, 6) + "GroundPlane top\n", null);
        Jnmmtl down = solve(layer(300, 6) + strip("s", 150, 20, -20, 1, 0) + layer(100, 2) + "GroundPlane top\n", null);
        assertEquals(up.getImpedance(0), down.getImpedance(0), 1e-3 * up.getImpedance(0));
        assertEquals(up.getEffectiveDielectricConstant(0), down.getEffectiveDielectricConstant(0), 1e-3);
    }

    @Test
    void dielectricBlockSpanningTheStructureActsAsALayer() throws Exception
    {
        // A block 300000 microns wide from x = −150000 reaches far past the strip on both sides,
        // so above the substrate it must match a 50 micron layer of permittivity 3 to within 0.5
        // percent; the cover also lifts εeff above the 2.91 of the bare microstrip.
        Jnmmtl layered = solve(layer(200, 4) + strip("s", 200, 1, 0, 1, 0) + layer(50, 3), null);
        Jnmmtl blocked = solve(layer(200, 4) + "RectangleDielectric b \\\n -permittivity 3 \\\n -width 300000 \\\n"
                + " -height 50 \\\n -xOffset -150000 \\\n -yOffset 0\n" + strip("s", 200, 1, 0, 1, 0), null);
        assertEquals(layered.getImpedance(0), blocked.getImpedance(0), 0.005 * layered.getImpedance(0));
        assertTrue(layered.getEffectiveDielectricConstant(0) > 2.91);
    }

    @Test
    void coupledPairBetweenGroundsWithAGroundStrip() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Two signal strips 300 apart and, from x = −300, two grStrip conductors 900 apart; the
        // signal count and names show that only the s conductors become signals, named with
        // #index.
        Jnmmtl mmtl = solve(layer(200, 4) + strip("s", 100, 20, 0, 2, 300) + strip("grStrip", 100, 20, 0, 2, 900)
                .replace("-xOffset 0", "-xOffset -300") + layer(200, 4) + "GroundPlane top\n", new PrintStream(bytes));
        // The calculation printed to out, which must hold the inductance matrix.
        assertEquals(2, mmtl.getSignalCount());
        assertArrayEquals(new String[] {"s#0", "s#1"}, new String[] {mmtl.getSignalName(0), mmtl.getSignalName(1)});
        assertTrue(bytes.toString().contains("Inductance matrix"));
        // The odd mode lies below and the even mode above the single-line impedance; with one
        // permittivity both modes travel at the same speed.
        assertTrue(mmtl.getImpedanceOdd() < mmtl.getImpedance(0) && mmtl.getImpedance(0) < mmtl.getImpedanceEven());
        assertEquals(mmtl.getPropagationVelocityOdd(), mmtl.getPropagationVelocityEven(), 1e-3 * mmtl.getPropagationVelocityOdd());

        // Crosstalk is computed only on request, after the solve, using the 0.05 coupling length
        // and 25 ps rise time from the header.
        mmtl.nmmtl_xtk_calculate();
        double near = mmtl.getNearEndCrosstalk(0, 1);
        assertTrue(near > 0.001 && near < 0.25);
        // no far-end crosstalk in a uniform dielectric
        assertEquals(0, mmtl.getFarEndCrosstalk(0, 1), 1e-3 * near);

        // DC resistance per metre is 1/(σ·w·h) = 1/(5.8e7 · 100e-6 · 20e-6) ≈ 8.62 ohm, here for
        // the second signal.
        mmtl.nmmtl_dc_resistance();
        assertEquals(1 / (5.8e7 * 100e-6 * 20e-6), mmtl.getDCResistance(1), 1e-6);

        // Both asymmetry ratios stay below 1, and the average ratio cannot exceed the maximum.
        Jnmmtl.AsymmetryRatio ratio = mmtl.getMaxAsymmetryRatioForInductanceMatrix();
        assertTrue(ratio.mMaxInductanceAsymmetryRatio < 1 && ratio.mMaxElectrostaticAsymmetryRatio < 1);
        assertTrue(ratio.mAvgInductanceAsymmetryRatio <= ratio.mMaxInductanceAsymmetryRatio);
    }

    @Test
    void farEndCrosstalkGrowsWithCouplingLengthInMicrostrip() throws Exception
    {
        // Two 200 micron strips 400 apart on a bare substrate, so part of the field runs in air,
        // unlike the pair above.
        Jnmmtl mmtl = solve(layer(200, 4) + strip("s", 200, 10, 0, 2, 400), null);
        mmtl.nmmtl_xtk_calculate();
        // inductive coupling dominates: FXT negative; 50 mm at 25 ps gives a large value
        assertTrue(mmtl.getFarEndCrosstalk(0, 1) < -0.05, "FXT " + mmtl.getFarEndCrosstalk(0, 1));
        assertEquals(mmtl.getFarEndCrosstalk(0, 1), mmtl.getFarEndCrosstalk(1, 0), 1e-3);
    }

    @Test
    void onlyGroundConductorsCannotBeSolved() throws Exception
    {
        // No header here, and the only conductor is named grOnly, which is not counted as a
        // signal; the calculation reports failure and leaves no signals.
        Jnmmtl mmtl = new Jnmmtl(0, 0);
        String xsctn = "GroundPlane g\n" + layer(200, 4) + strip("grOnly", 200, 10, 0, 1, 0);
        mmtl.nmmtl_parse_xsctn(new ByteArrayInputStream(xsctn.getBytes(StandardCharsets.UTF_8)));
        assertFalse(mmtl.nmmtl_qsp_calculate(null, QUIET));
        assertEquals(0, mmtl.getSignalCount());
    }
}
