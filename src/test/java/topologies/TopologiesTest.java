/*
 * Tests drive Topologies.compute through two entry points: a Parameters object, whose output
 * fields are filled in place, and a raw cross-section script, whose text report comes back through
 * the callback. Result turns the asynchronous publishes into futures, and the helpers block on
 * them for up to 30 seconds. Topologies are looked up by display name with line breaks flattened,
 * and outputs by field id. The tests cover impedances at defaults, coupled-pair relations, the
 * generated script of every topology and the contents of reports.
 */
package topologies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.OutputField;
import common.Parameters;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TopologiesTest
{
    /** collects what Topologies.compute publishes */
    private static final class Result implements IResultCallback
    {
        /**
         * calculate waits only on this future, so a run must publish Parameters within 30 seconds
         * or get throws TimeoutException.
         */
        final CompletableFuture<Parameters> mParameters = new CompletableFuture<Parameters>();
        final CompletableFuture<String> mText = new CompletableFuture<String>();
        /**
         * Stays null unless text was published, which the calculate tests take as success.
         */
        String mError;

        @Override
        public void progress(String text) { }

        @Override
        public void publish(Parameters parameters)
        {
            mParameters.complete(parameters);
        }

        @Override
        public void publish(String text)
        {
            // A report from execute and an error from calculate both arrive here, so any text
            // published during calculate counts as an error.
            mError = text;
            mText.complete(text);
        }
    }

    private static Parameters find(Parameters[] list, String name)
    {
        for (Parameters p : list)
        {
            // A name id split over lines matches its one-line form; an unknown name throws with
            // that name rather than returning null.
            if (p.getNameId().replace("\n", " ").equals(name)) return p;
        }
        throw new IllegalArgumentException(name);
    }

    private static double output(Parameters parameters, String id)
    {
        for (OutputField out : parameters.getOutputFields())
        {
            // The first field with a matching id wins.
            if (out.mNameId.equals(id)) return out.mValue;
        }
        throw new IllegalArgumentException(id);
    }

    private static Result calculate(Parameters parameters) throws Exception
    {
        Result result = new Result();
        Topologies.compute(parameters, result);
        // Only blocks; the filled outputs are read from the same Parameters afterwards.
        result.mParameters.get(30, TimeUnit.SECONDS);
        return result;
    }

    private static String execute(String xsctn) throws Exception
    {
        Result result = new Result();
        Topologies.compute(xsctn, result);
        String text = result.mText.get(30, TimeUnit.SECONDS);
        // the next computation starts only once this one has let go
        for (Thread t : Thread.getAllStackTraces().keySet())
        {
            // Only threads alive at this moment are joined.
            if (t.getName().equals("mmtl")) t.join();
        }
        return text;
    }

    @Test
    void calculateFillsZ0OfASingleEndedTopology() throws Exception
    {
        Parameters microstrip = find(Topologies.OneConductors, "Surface Microstrip 1B");
        Result result = calculate(microstrip);
        assertNull(result.mError);
        // Accepts 73.1 to 76.1 ohms.
        assertEquals(74.6, output(microstrip, "Impedance, Z0"), 1.5);
    }

    @Test
    void calculateFillsTheDifferentialOutputsOfEachCoupledPair() throws Exception
    {
        // 1B2A lacked its trace separation and gave a single trace
        for (String name : new String[] {"Edge-Coupled Embedded Microstrip 1B2A", "Broadside Coupled Stripline 2S"})
        {
            Parameters pair = find(Topologies.TwoConductors, name);
            assertNull(calculate(pair).mError, name);
            double odd = output(pair, "Impedance, Zodd");
            double even = output(pair, "Impedance, Zeven");
            // Odd mode must stay below even mode, and above 10 ohms to rule out a near-zero
            // result.
            assertTrue(odd > 10 && odd < even, name + " odd " + odd + " even " + even);
            // The tolerance of 1e-9 means the outputs are exact multiples: Zodd 40 gives Zdiff 80,
            // Zeven 60 gives Zcommon 30.
            assertEquals(2 * odd, output(pair, "Impedance, Zdiff"), 1e-9);
            assertEquals(0.5 * even, output(pair, "Impedance, Zcommon"), 1e-9);
        }
    }

    @Test
    void everyTopologyCalculatesAtItsDefaultsInSeconds() throws Exception
    {
        Parameters[][] groups = {Topologies.OneConductors, Topologies.TwoConductors,
                Topologies.CoplanarOneConductors, Topologies.CoplanarTwoConductors};
        int count = 0;
        long start = System.nanoTime();
        for (Parameters[] group : groups)
        {
            for (Parameters p : group)
            {
                String name = p.getNameId().replace("\n", " ");
                String xsctn = Topologies.toXsctn(p);
                // an unfilled template value such as $H3 fails the parse; a ground's thickness is not read
                assertFalse(xsctn.contains("$"), name);
                // an upper ground plane is Gnd2, not a second Gnd1
                assertEquals(xsctn.indexOf("GroundPlane Gnd1"), xsctn.lastIndexOf("GroundPlane Gnd1"), name);
                assertNull(calculate(p).mError, name);
                String first = p.getOutputFields()[0].mNameId;
                // Only the first output field is range-checked, between 5 and 500.
                assertTrue(output(p, first) > 5 && output(p, first) < 500, name + " " + output(p, first));
                count++;
            }
        }
        // Counts all four groups; adding or removing a topology changes this total.
        assertEquals(46, count);
        // 60e9 nanoseconds is 60 seconds for every topology together.
        assertTrue(System.nanoTime() - start < 60e9);
    }

    @Test
    void executeReportsEveryParameterOfACoupledPair() throws Exception
    {
        String report = execute("set ::Stackup::couplingLength 0.05\nset ::Stackup::riseTime 25ps\n"
                + "set ::Stackup::defaultLengthUnits \"microns\"\nset CSEG 50\nset DSEG 50\nGroundPlane g \\\n -thickness 35\n"
                + "DielectricLayer d \\\n -thickness 200 \\\n -permittivity 4\n"
                + "RectangleConductors s \\\n -number 2 \\\n -pitch 400 \\\n -conductivity 5.8e7 \\\n -width 200 \\\n"
                + " -height 35 \\\n -xOffset 0 \\\n -yOffset 0\n");
        // The Rdc line is matched exactly: a 200 by 35 micron section is 7e-9 square metres, times
        // 5.8e7 gives 0.406, whose inverse is 2.4630542 ohms per metre.
        for (String section : new String[] {"Asymmetry ratio for inductance matrix", "For Signal Line ::s#1 =",
                "Odd/Even (Ohms)", "differential =", "Effective Dielectric Constant", "Propagation Velocity Odd/Even",
                "Propagation Delay", "FXT( ::s#0 , ::s#1 )", "BXT( ::s#0 , ::s#1 )", "Rdc( ::s#1 ) =   2.4630542e+00"})
        {
            assertTrue(report.contains(section), section + " missing in\n" + report);
        }
    }

    @Test
    void executeWithoutASignalConductorReportsTheError() throws Exception
    {
        String report = execute("GroundPlane g\nDielectricLayer d \\\n -thickness 200 \\\n -permittivity 4\n");
        // With no signal conductor, the whole report is just this error text.
        assertEquals("Quasi-static parameters calculation error", report);
    }
}
