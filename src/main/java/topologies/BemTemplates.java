/*
 * Builds text input files for a bem_2d cross-section solver. Each package-level get method
 * assembles a Tcl script that requires the csdl package and declares a stack of ground planes,
 * dielectric layers and trapezoidal conductor groups, then returns it with its placeholders
 * replaced by numbers. Assembly runs in two phases. First, the add helpers append fixed template
 * fragments to a StringBuilder and rename each generic placeholder to an indexed one such as $H2
 * or $W12. Then a fill method swaps those indexed placeholders for the class constants and for
 * Parameters field values looked up by their full label strings. The order of add calls fixes the
 * order of layers in the script, and the indices passed to them must match the placeholders the
 * chosen fill method replaces.
 */
package topologies;

import common.InputField;
import common.Parameters;

/**
 * Class to hold all of the bem_2d xsctn file input templates.
 */

final class BemTemplates
{
    /**
     * Replaces each $C1 and $C2 placeholder, so every conductor group in every topology gets this
     * conductivity; Double.toString writes it as "5.8E7" because the value is at least 10^7.
     */
    private static final double CONDUCTIVITY_S_M = 5.8e7;       // Conductivity(s/m).
    /**
     * Fills every $TanD placeholder, so all dielectric layers in all topologies share a loss
     * tangent of 0.0 and no input field affects it.
     */
    private static final double LOSS_TANGENT = 0.0;             // Dielectric loss tangent.
    /**
     * Substituted for $CouplingLength in the header by fillStart; Double.toString gives "0.001".
     */
    private static final double COUPLING_LENGTH_M = 0.001;      // Coupling length (m).
    /**
     * Used for $GT1 and $GT2 by fill and by the two broadside builders, written as "3.5E-5". The
     * coplanar fill methods do not read it and set the plane thicknesses from the trace thickness
     * instead.
     */
    private static final double GND_THICKNESS_M = 0.035e-3;     // Thickness of the ground plane (m).
    /**
     * Written by fillStart as the integer text "100" into the header line that sets CSEG.
     */
    private static final int CSEG = 100;                        // CSEG value.
    /**
     * Written by fillStart into the header line that sets DSEG, the same way as CSEG.
     */
    private static final int DSEG = 100;                        // DSEG value.
    /**
     * Already carries its unit suffix, so fillStart inserts it verbatim with no number formatting;
     * FREQUENCY below is handled the same way.
     */
    private static final String RISE_TIME = "1000ps";           // Rise time.
    private static final String FREQUENCY = "1000MHz";          // Frequency.
    /**
     * Becomes the header's default length units; every geometric value substituted elsewhere is
     * written as a bare number with no unit suffix.
     */
    private static final String UNIT = "microns";               // Dimensional units.

    // Input file template fragments.

    private static final String START =
            "# $N.xsctn\n" +
            "\n" +
            "package require csdl\n" +
            "\n" +
            "set _title \"$T\"\n" +
            "set ::Stackup::couplingLength $CouplingLength\n" +
            "set ::Stackup::riseTime $RiseTime\n" +
            "set ::Stackup::frequency $Frequency\n" +
            "set ::Stackup::defaultLengthUnits $Unit\n" +
            "set CSEG $CSeg\n" +
            "set DSEG $DSeg\n" +
            "\n";

    /**
     * Appends the header with the topology name in both the file-name comment line and the title,
     * and leaves the other six header placeholders for fillStart. $N is replaced before $T, and
     * none of the remaining header placeholders begins with either, so neither replacement touches
     * them.
     */
    private static void addStart(StringBuilder sb, String name)
    {
        // Strings are immutable and replace returns a new one, so START itself never changes and
        // every builder starts from the same header text.
        String template = START;
        template = template.replace("$N", name);
        template = template.replace("$T", name);
        sb.append(template);
    }

    /**
     * Ground plane fragment with both offsets fixed at 0.0; only the thickness is left open as
     * $GT.
     */
    private static final String GROUND =
            "GroundPlane $N \\\n" +
            "\t-thickness $GT \\\n" +
            "\t-yOffset 0.0 \\\n" +
            "\t-xOffset 0.0\n";

    /**
     * Names the plane Gnd plus the index and indexes its thickness placeholder. Callers use 1 for
     * the plane written first and 2 for a second plane written last. $GT1 and $GT2 are the only
     * ground thickness placeholders any fill method replaces.
     */
    private static void addGround(StringBuilder sb, int index)
    {
        String template = GROUND;
        template = template.replace("$N", "Gnd" + index);
        // $GT is replaced by itself plus the index rather than by a value, so the thickness is
        // chosen later by whichever fill method runs: GND_THICKNESS_M in fill and the broadside
        // builders, the trace thickness in the coplanar fills.
        template = template.replace("$GT", "$GT" + index);
        sb.append(template);
    }

    /**
     * Dielectric layer fragment with permeability 1.0 and zero offsets fixed; height, loss tangent
     * and permittivity are left as $H, $T and $E for addDielectric to index.
     */
    private static final String DIELECTRIC =
            "DielectricLayer $N \\\n" +
            "\t-thickness $H \\\n" +
            "\t-lossTangent $T \\\n" +
            "\t-permittivity $E \\\n" +
            "\t-permeability 1.0 \\\n" +
            "\t-yOffset 0.0 \\\n" +
            "\t-xOffset 0.0\n";

    /**
     * Names the layer D plus the index and turns $H, $T and $E into $H<i>, $TanD<i> and $Er<i>, so
     * index 2 yields $H2, $TanD2 and $Er2.
     */
    private static void addDielectric(StringBuilder sb, int index)
    {
        String template = DIELECTRIC;
        template = template.replace("$N", "D" + index);
        template = template.replace("$H", "$H" + index);
        // Renaming $T to $TanD keeps the loss tangent apart from a trapezoid's height placeholder
        // $T<i>. If both were $T1, a single global replace would write the trace thickness into
        // both.
        template = template.replace("$T", "$TanD" + index);
        template = template.replace("$E", "$Er" + index);
        sb.append(template);
    }

    /**
     * Conductor group fragment: -number and -pitch receive a count and a spacing (the fill methods
     * write 1 with pitch 0.0, or 2 with a computed pitch), and the widths are given separately for
     * bottom and top. Every value is indexed by addTrapezoid or addGndTrapezoid.
     */
    private static final String TRAPEZOID =
            "TrapezoidConductors $N \\\n" +
            "\t-number $I \\\n" +
            "\t-pitch $P \\\n" +
            "\t-conductivity $C \\\n" +
            "\t-bottomWidth $W1 \\\n" +
            "\t-topWidth $W2 \\\n" +
            "\t-height $T \\\n" +
            "\t-yOffset $Y \\\n" +
            "\t-xOffset $X\n";

    /**
     * Textually identical to TRAPEZOID; addGndTrapezoid builds from this fragment and differs from
     * addTrapezoid only in the grTC name prefix.
     */
    private static final String GND_TRAPEZOID =
            "TrapezoidConductors $N \\\n" +
            "\t-number $I \\\n" +
            "\t-pitch $P \\\n" +
            "\t-conductivity $C \\\n" +
            "\t-bottomWidth $W1 \\\n" +
            "\t-topWidth $W2 \\\n" +
            "\t-height $T \\\n" +
            "\t-yOffset $Y \\\n" +
            "\t-xOffset $X\n";

    /**
     * Names the group TC plus the index and appends the index to each value placeholder. Index 1
     * yields $N1, $P1, $C1, $W11 (bottom width), $W21 (top width), $T1, $Y1 and $X1, which are the
     * names the fill methods replace.
     */
    private static void addTrapezoid(StringBuilder sb, int index)
    {
        String template = TRAPEZOID;
        template = template.replace("$N", "TC" + index);
        template = template.replace("$I", "$N" + index);
        template = template.replace("$P", "$P" + index);
        template = template.replace("$C", "$C" + index);
        // $W1 is handled before $W2. After this step the text holds $W11, which the $W2 replace
        // cannot match, so the two widths stay distinct placeholders.
        template = template.replace("$W1", "$W1" + index);
        template = template.replace("$W2", "$W2" + index);
        template = template.replace("$T", "$T" + index);
        template = template.replace("$Y", "$Y" + index);
        template = template.replace("$X", "$X" + index);
        sb.append(template);
    }

    /**
     * Uses the same renaming as addTrapezoid but with a grTC name. Every coplanar builder calls it
     * with index 1 and then addTrapezoid with index 2, so the ground strips take the *1
     * placeholders and the signal traces the *2 ones.
     */
    private static void addGndTrapezoid(StringBuilder sb, int index)
    {
        String template = GND_TRAPEZOID;
        // The grTC prefix keeps this group's name distinct from the TC2 group written after it in
        // the same script.
        template = template.replace("$N", "grTC" + index);
        template = template.replace("$I", "$N" + index);
        template = template.replace("$P", "$P" + index);
        template = template.replace("$C", "$C" + index);
        template = template.replace("$W1", "$W1" + index);
        template = template.replace("$W2", "$W2" + index);
        template = template.replace("$T", "$T" + index);
        template = template.replace("$Y", "$Y" + index);
        template = template.replace("$X", "$X" + index);
        sb.append(template);
    }

    /**
     * Fills the six header placeholders left by addStart with the class constants. Every fill path
     * calls this first, both in the shared fill methods and in the inline broadside builders.
     */
    private static String fillStart(String xsctn)
    {
        // Double.toString writes 0.001 as "0.001"; values below 10^-3 or at least 10^7 come out in
        // E notation, as GND_THICKNESS_M and CONDUCTIVITY_S_M do.
        xsctn = xsctn.replace("$CouplingLength", Double.toString(COUPLING_LENGTH_M));
        xsctn = xsctn.replace("$RiseTime", RISE_TIME);
        xsctn = xsctn.replace("$Frequency", FREQUENCY);
        xsctn = xsctn.replace("$Unit", UNIT);
        xsctn = xsctn.replace("$CSeg", Integer.toString(CSEG));
        xsctn = xsctn.replace("$DSeg", Integer.toString(DSEG));

        return xsctn;
    }

    /**
     * Fills the microstrip and stripline stacks, which have one conductor group TC1, up to four
     * dielectrics and up to two ground planes. Each lookup is null-checked, and a field absent
     * from parameters leaves its placeholder unreplaced in the returned text. Replacing a
     * placeholder the template lacks is a no-op, so one method serves every layer count.
     * isConductorDown swaps which input width goes to the trapezoid's bottom and top and shifts
     * the group down by its thickness.
     */
    private static String fill(String xsctn, Parameters parameters, boolean isConductorDown)
    {
        xsctn = fillStart(xsctn);
        
        // Both plane thicknesses are set whether or not the stack has a second plane; microstrips
        // write only Gnd1, so the $GT2 replace finds nothing.
        xsctn = xsctn.replace("$GT1", Double.toString(GND_THICKNESS_M));
        xsctn = xsctn.replace("$GT2", Double.toString(GND_THICKNESS_M));

        // H1
        InputField in = parameters.getInputField("Substrate 1 Height, H1");
        // The user's value is written straight through Double.toString, so a height of 2.0 becomes
        // "2.0" with no unit conversion.
        if (in != null) xsctn = xsctn.replace("$H1", Double.toString(in.mValue));
        // Er1
        in = parameters.getInputField("Substrate 1 Dielectric, Er1");
        if (in != null) xsctn = xsctn.replace("$Er1", Double.toString(in.mValue));
        // TanD1
        xsctn = xsctn.replace("$TanD1", Double.toString(LOSS_TANGENT));

        // H2
        in = parameters.getInputField("Substrate 2 Height, H2");
        // Substrate 2 fields fill D2 whichever side of the trace D2 was written on; the builders
        // alone decide its position in the stack.
        if (in != null) xsctn = xsctn.replace("$H2", Double.toString(in.mValue));
        // Er2
        in = parameters.getInputField("Substrate 2 Dielectric, Er2");
        if (in != null) xsctn = xsctn.replace("$Er2", Double.toString(in.mValue));
        // TanD2
        xsctn = xsctn.replace("$TanD2", Double.toString(LOSS_TANGENT));

        // H3
        in = parameters.getInputField("Substrate 3 Height, H3");
        if (in != null) xsctn = xsctn.replace("$H3", Double.toString(in.mValue));
        // Er3
        in = parameters.getInputField("Substrate 3 Dielectric, Er3");
        if (in != null) xsctn = xsctn.replace("$Er3", Double.toString(in.mValue));
        // TanD3
        xsctn = xsctn.replace("$TanD3", Double.toString(LOSS_TANGENT));

        // H4
        in = parameters.getInputField("Substrate 3 Height, H4");
        // Looked up under the label exactly as written; Parameters must hold a field with this
        // label for $H4 to be filled. The coplanar builders create their fourth-layer field under
        // the same string.
        if (in != null) xsctn = xsctn.replace("$H4", Double.toString(in.mValue));
        // Er4
        in = parameters.getInputField("Substrate 4 Dielectric, Er4");
        if (in != null) xsctn = xsctn.replace("$Er4", Double.toString(in.mValue));
        // TanD4
        xsctn = xsctn.replace("$TanD4", Double.toString(LOSS_TANGENT));

        // C1
        xsctn = xsctn.replace("$C1", Double.toString(CONDUCTIVITY_S_M));

        // W1, W2 (bottom and top widths swap when the conductor hangs down)
        double pitch = 0.0;
        in = parameters.getInputField("Lower Trace Width, W1");
        // pitch first takes the lower width and then becomes the wider of the two widths, so that
        // adding S1 later gives the spacing from one trace of the pair to the next.
        if (in != null) {
            pitch = in.mValue;
            // When isConductorDown is true, the lower input width becomes the trapezoid's top
            // width ($W21) and the upper input its bottom width ($W11). Otherwise the lower width
            // is the bottom.
            if (isConductorDown)
            {
                xsctn = xsctn.replace("$W21", Double.toString(in.mValue));
            }
            else
            {
                xsctn = xsctn.replace("$W11", Double.toString(in.mValue));
            }
        }
        in = parameters.getInputField("Upper Trace Width, W2");
        if (in != null)
        {
            // Example: W1 = 100 and W2 = 90 leave pitch at 100; if the W1 field is absent, pitch
            // is just W2.
            pitch = Math.max(pitch, in.mValue);
            if (isConductorDown)
            {
                xsctn = xsctn.replace("$W11", Double.toString(in.mValue));
            }
            else
            {
                xsctn = xsctn.replace("$W21", Double.toString(in.mValue));
            }
        }

        // S1 -> P1, N1 (a trace separation means two coupled traces)
        in = parameters.getInputField("Trace Separation, S1");
        // Worked case: with pitch 100 and S1 = 50, $P1 becomes "150.0" and $N1 becomes "2".
        // Without the S1 field the group holds one trace and the pitch is written as "0.0".
        if (in != null)
        {
            pitch += in.mValue;
            xsctn = xsctn.replace("$P1", Double.toString(pitch));
            // The count is written as a bare integer string rather than through Double.toString.
            xsctn = xsctn.replace("$N1", "2");
        }
        else
        {
            xsctn = xsctn.replace("$P1", Double.toString(0.0));
            xsctn = xsctn.replace("$N1", "1");
        }

        // T1, Y1

        in = parameters.getInputField("Trace Thickness, T1");
        // Both $T1 and $Y1 depend on this field; if it is absent, neither placeholder is filled.
        if (in != null)
        {
            xsctn = xsctn.replace("$T1", Double.toString(in.mValue));
            if (isConductorDown)
            {
                // The y offset is the negated thickness, so T1 = 35 gives "-35.0". This pairs with
                // the width swap above; when isConductorDown is false the offset is "0.0".
                xsctn = xsctn.replace("$Y1", Double.toString(-in.mValue));
            }
            else
            {
                xsctn = xsctn.replace("$Y1", Double.toString(0.0));
            }
        }

        // X1 (non-offset option)
        xsctn = xsctn.replace("$X1", Double.toString(0.0));

        // X2 (offset options)
        xsctn = xsctn.replace("$X2", Double.toString(0.0));

        return xsctn;
    }

    /**
     * Default for stacks whose trace is not flagged as hanging down: isConductorDown is false, so
     * the widths go unswapped and $Y1 is 0.0.
     */
    private static String fill(String xsctn, Parameters parameters)
    {
        return fill(xsctn, parameters, false);
    }
    
    // Microstrip topologies.

    // Microstrip 1B

    static String getSurfaceMicrostrip1B(Parameters parameters)
    {
        // The add calls run in stack order, so the script lists Gnd1, D1 and TC1 in that sequence.
        // fill then resolves $GT1, $H1, $Er1, $TanD1 and the TC1 values.
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 1B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Microstrip 2B
    
    static String getSurfaceMicrostrip2B(Parameters parameters)
    {
        // Two dielectrics are written before the trace, so the Substrate 1 and Substrate 2 fields
        // both describe layers listed ahead of TC1.
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 2B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Microstrip 1B1A

    static String getEmbeddedMicrostrip1B1A(Parameters parameters) 
    {
        // The second dielectric is appended after the trace, so the Substrate 2 fields describe
        // the layer written after TC1 rather than before it.
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    /**
     * Builds the same stack as the 1B1A builder. The only difference is that fill runs with
     * isConductorDown true, which swaps the width placeholders and sets $Y1 to minus the trace
     * thickness.
     */
    static String getEmbeddedMicrostrip1E1B1A(Parameters parameters) 
    {
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 1E1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters, true);
    }

    // Microstrip 1B2A
    
    static String getEmbeddedMicrostrip1B2A(Parameters parameters)
    {
        // One dielectric precedes the trace and two follow it; the Substrate 2 and 3 fields fill
        // D2 and D3 in that order.
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 1B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    /**
     * Same stack as the 1B2A builder, filled with isConductorDown true; only the widths and $Y1
     * differ from it.
     */
    static String getEmbeddedMicrostrip1E1B2A(Parameters parameters)
    {
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 1E1B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();
        return fill(xsctn, parameters, true);
    }

    // Microstrip 2B1A

    static String getEmbeddedMicrostrip2B1A(Parameters parameters)
    {
        // Two dielectrics precede the trace and one follows, so Substrate 3 describes the layer
        // written after TC1.
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 2B1A";
        addStart(sb, name);
        addGround(sb,1);
        addDielectric(sb,1);
        addDielectric(sb,2);
        addTrapezoid(sb,1);
        addDielectric(sb,3);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Microstrip 2B2A
    
    static String getEmbeddedMicrostrip2B2A(Parameters parameters)
    {
        // Uses all four dielectric indices fill knows, so each H, Er and TanD replacement in fill
        // finds exactly one placeholder.
        StringBuilder sb = new StringBuilder();
        String name = "Microstrip 2B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        addDielectric(sb, 4);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Offset stripline topologies.
    
    // Stripline 1B1A

    static String getOffsetStripline1B1A(Parameters parameters)
    {
        // Closes the stack with a second ground plane after the last dielectric. addGround(sb, 2)
        // emits $GT2, which fill sets to GND_THICKNESS_M like $GT1.
        StringBuilder sb = new StringBuilder();
        String name = "Offset Stripline 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Stripline 1B2A
    
    static String getOffsetStripline1B2A(Parameters parameters)
    {
        // Same as the 1B1A stripline but with a third dielectric before Gnd2; Substrate 3 fills
        // it.
        StringBuilder sb = new StringBuilder();
        String name = "Offset Stripline 1B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Stripline 2B1A

    static String getOffsetStripline2B1A(Parameters parameters)
    {
        // Two dielectrics below the trace and one above it, closed by Gnd2.
        StringBuilder sb = new StringBuilder();
        String name = "Offset Stripline 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Stripline 2B2A
    
    static String getOffsetStripline2B2A(Parameters parameters)
    {
        // The largest stripline stack: four dielectrics and two planes, all of which fill can
        // resolve.
        StringBuilder sb = new StringBuilder();
        String name = "Offset Stripline 2B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        addDielectric(sb, 4);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    // Edge-coupled microstrip topologies.

    // Edge-Coupled Microstrip 1B

    static String getEdgeCoupledSurfaceMicrostrip1B(Parameters parameters)
    {
        // The layer stack matches getSurfaceMicrostrip1B. The coupled pair comes only from fill,
        // which writes $N1 = 2 and a nonzero pitch when parameters holds a Trace Separation field.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 1B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    // Edge-Coupled Microstrip 2B

    static String getEdgeCoupledSurfaceMicrostrip2B(Parameters parameters) 
    {
        // Same stack as getSurfaceMicrostrip2B; the trace count and pitch again depend on whether
        // S1 is present.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 2B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    // Edge-Coupled Microstrip 1B1A

    static String getEdgeCoupledEmbeddedMicrostrip1B1A(Parameters parameters) 
    {
        // Same stack as the embedded microstrip 1B1A, with one dielectric written after the trace.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    /**
     * Same stack as the builder above, filled with isConductorDown true, so the widths swap and
     * the group is shifted down by T1.
     */
    static String getEdgeCoupledEmbeddedMicrostrip1E1B1A(Parameters parameters) 
    {
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 1E1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters, true);
    }

    // Edge-Coupled Microstrip 1B2A

    static String getEdgeCoupledEmbeddedMicrostrip1B2A(Parameters parameters)
    {
        // One dielectric before the trace and two after it, filled without the width swap.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 1B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    /**
     * The 1B2A stack filled with isConductorDown true.
     */
    static String getEdgeCoupledEmbeddedMicrostrip1E1B2A(Parameters parameters)
    {
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 1E1B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();
        return fill(xsctn, parameters, true);
    }

    // Edge-Coupled Microstrip 2B1A

    static String getEdgeCoupledEmbeddedMicrostrip2B1A(Parameters parameters)
    {
        // Two dielectrics before the trace and one after it.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    // Edge-Coupled Microstrip 2B2A

    static String getEdgeCoupledEmbeddedMicrostrip2B2A(Parameters parameters)
    {
        // Four dielectrics around the trace, two on each side.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Surface Microstrip 2B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        addDielectric(sb, 4);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    // Edge-coupled offset stripline topologies.

    // Offset Stripline 1B1A

    static String getEdgeCoupledOffsetStripline1B1A(Parameters parameters) 
    {
        // The edge-coupled form of the offset stripline 1B1A stack; both planes get
        // GND_THICKNESS_M through fill.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Offset Stripline 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    // Offset Stripline 1B2A
    
    static String getEdgeCoupledOffsetStripline1B2A(Parameters parameters) 
    {
        // Adds a third dielectric before Gnd2.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Offset Stripline 1B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }

    // Offset Stripline 2B1A

    static String getEdgeCoupledOffsetStripline2B1A(Parameters parameters) 
    {
        // Two dielectrics below the trace and one above, between Gnd1 and Gnd2.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Offset Stripline 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    // Offset Stripline 2B2A
    
    static String getEdgeCoupledOffsetStripline2B2A(Parameters parameters) 
    {
        // Four dielectrics between the two ground planes.
        StringBuilder sb = new StringBuilder();
        String name = "Edge Coupled Offset Stripline 2B2A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        addDielectric(sb, 4);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fill(xsctn, parameters);
    }
    
    // Broadside-coupled stripline topologies.

    // Broadside-Coupled Stripline 2S

    static String getBroadsideCoupledStripline2S(Parameters parameters) {
        // Two single-trace groups in separate layers: TC1 between D1 and D2, and TC2 between D2
        // and D3, with a ground plane at each end. Values are filled inline because fill sets none
        // of $N2, $P2, $C2, $W12, $W22, $T2 or $Y2.
        StringBuilder sb = new StringBuilder();
        String name = "Broadside-Coupled Stripline 2S";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addTrapezoid(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 2);
        addDielectric(sb, 3);
        addGround(sb, 2);
        String xsctn = sb.toString();

        xsctn = fillStart(xsctn);

        // GT1, GT2
        xsctn = xsctn.replace("$GT1", Double.toString(GND_THICKNESS_M));
        xsctn = xsctn.replace("$GT2", Double.toString(GND_THICKNESS_M));

        // N1, N2 (one trace per layer)
        xsctn = xsctn.replace("$N1", "1");
        xsctn = xsctn.replace("$N2", "1");

        // P1, P2 (always zero with one trace per layer)
        xsctn = xsctn.replace("$P1", Double.toString(0.0));
        xsctn = xsctn.replace("$P2", Double.toString(0.0));

        // H1
        InputField in = parameters.getInputField("Substrate 1 Height, H1");
        // Unlike fill, these lookups have no null checks. The code reads mValue straight away, so
        // parameters must hold every labelled field used from here on, including Trace Offset, O1.
        xsctn = xsctn.replace("$H1", Double.toString(in.mValue));
        // Er1
        in = parameters.getInputField("Substrate 1 Dielectric, Er1");
        xsctn = xsctn.replace("$Er1", Double.toString(in.mValue));
        // TanD1
        xsctn = xsctn.replace("$TanD1", Double.toString(LOSS_TANGENT));

        // H2
        in = parameters.getInputField("Substrate 2 Height, H2");
        xsctn = xsctn.replace("$H2", Double.toString(in.mValue));
        // Er2
        in = parameters.getInputField("Substrate 2 Dielectric, Er2");
        xsctn = xsctn.replace("$Er2", Double.toString(in.mValue));
        // TanD2
        xsctn = xsctn.replace("$TanD2", Double.toString(LOSS_TANGENT));

        // H3
        in = parameters.getInputField("Substrate 3 Height, H3");
        xsctn = xsctn.replace("$H3", Double.toString(in.mValue));
        // Er3
        in = parameters.getInputField("Substrate 3 Dielectric, Er3");
        xsctn = xsctn.replace("$Er3", Double.toString(in.mValue));
        // TanD3
        xsctn = xsctn.replace("$TanD3", Double.toString(LOSS_TANGENT));

        // C1, C2 (These are always both set to CONDUCTIVITY_S_M.)
        xsctn = xsctn.replace("$C1", Double.toString(CONDUCTIVITY_S_M));
        // TC2 has its own conductivity placeholder, which no shared fill method handles here, so
        // it is set alongside $C1.
        xsctn = xsctn.replace("$C2", Double.toString(CONDUCTIVITY_S_M));

        // W1, W2
        in = parameters.getInputField("Lower Trace Width, W1");
        // The lower width goes to TC1's top ($W21) and TC2's bottom ($W12), and the upper width to
        // TC1's bottom and TC2's top. The two groups therefore get their bottom and top widths in
        // opposite order.
        xsctn = xsctn.replace("$W21", Double.toString(in.mValue));
        xsctn = xsctn.replace("$W12", Double.toString(in.mValue));
        in = parameters.getInputField("Upper Trace Width, W2");
        xsctn = xsctn.replace("$W11", Double.toString(in.mValue));
        xsctn = xsctn.replace("$W22", Double.toString(in.mValue));

        // T1, T2, Y1, Y2
        in = parameters.getInputField("Trace Thickness, T1");
        // Both groups share the single thickness input. TC1 gets yOffset equal to minus T1 and TC2
        // gets 0.0, the same downward shift fill applies when isConductorDown is true.
        xsctn = xsctn.replace("$T1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$T2", Double.toString(in.mValue));
        xsctn = xsctn.replace("$Y1", Double.toString(-in.mValue));
        xsctn = xsctn.replace("$Y2", Double.toString(0.0));

        // X1, X2 (offset options)
        in = parameters.getInputField("Trace Offset, O1");
        // Example: O1 = 20 gives $X1 = "10.0" and $X2 = "-10.0", a lateral distance of 20 between
        // the traces. O1 = 0 leaves both at x = 0.0.
        double x_offset = 0.5 * in.mValue;  // Offset adds half to one trace and subtracts half from the other
        xsctn = xsctn.replace("$X1", Double.toString(x_offset));
        xsctn = xsctn.replace("$X2", Double.toString(-x_offset));

        return xsctn;
    }

    // Broadside-Coupled Stripline 3S

    static String getBroadsideCoupledStripline3S(Parameters parameters) {
        // Five dielectrics and two single-trace groups, written as D1 and D2, then TC1, then D3,
        // then TC2, then D4 and D5, closed by Gnd2. Only three substrate inputs are read, so each
        // one is written to one or two layers that sit at matching positions on either side of D3.
        StringBuilder sb = new StringBuilder();
        String name = "Broadside-Coupled Stripline 3S";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addTrapezoid(sb, 1);
        addDielectric(sb, 3);
        addTrapezoid(sb, 2);
        addDielectric(sb, 4);
        addDielectric(sb, 5);
        addGround(sb, 2);
        String xsctn = sb.toString();

        // From here on the N, P, C, W, T, Y and X handling is the same as in the 2S builder; only
        // the dielectric mapping differs.
        xsctn = fillStart(xsctn);

        // GT1, GT2
        xsctn = xsctn.replace("$GT1", Double.toString(GND_THICKNESS_M));
        xsctn = xsctn.replace("$GT2", Double.toString(GND_THICKNESS_M));

        // N1, N2 (one trace per layer)
        xsctn = xsctn.replace("$N1", "1");
        xsctn = xsctn.replace("$N2", "1");

        // P1, P2 (always zero with one trace per layer)
        xsctn = xsctn.replace("$P1", Double.toString(0.0));
        xsctn = xsctn.replace("$P2", Double.toString(0.0));

        // Substrate 1 is the middle layer: H3
        InputField in = parameters.getInputField("Substrate 1 Height, H1");
        // The dielectric blocks may run in any order, because each replace targets a complete,
        // distinct placeholder and none is a prefix of another for indices 1 to 5.
        xsctn = xsctn.replace("$H3", Double.toString(in.mValue));
        // Er3
        in = parameters.getInputField("Substrate 1 Dielectric, Er1");
        xsctn = xsctn.replace("$Er3", Double.toString(in.mValue));
        // TanD3
        xsctn = xsctn.replace("$TanD3", Double.toString(LOSS_TANGENT));

        // H2, H4
        in = parameters.getInputField("Substrate 2 Height, H2");
        // One Substrate 2 value feeds both D2 and D4, so the layers next to each trace on its
        // outer side are equal: a height of 50 gives "50.0" in both.
        xsctn = xsctn.replace("$H2", Double.toString(in.mValue));
        xsctn = xsctn.replace("$H4", Double.toString(in.mValue));
        // Er2, Er4
        in = parameters.getInputField("Substrate 2 Dielectric, Er2");
        xsctn = xsctn.replace("$Er2", Double.toString(in.mValue));
        xsctn = xsctn.replace("$Er4", Double.toString(in.mValue));
        // TanD2, TanD4
        xsctn = xsctn.replace("$TanD2", Double.toString(LOSS_TANGENT));
        xsctn = xsctn.replace("$TanD4", Double.toString(LOSS_TANGENT));

        // Substrate 3 is the outer pair: H1, H5
        in = parameters.getInputField("Substrate 3 Height, H3");
        // Substrate 3 fills D1 and D5, the layers adjacent to Gnd1 and Gnd2.
        xsctn = xsctn.replace("$H1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$H5", Double.toString(in.mValue));
        // Er1, Er5
        in = parameters.getInputField("Substrate 3 Dielectric, Er3");
        xsctn = xsctn.replace("$Er1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$Er5", Double.toString(in.mValue));
        // TanD1, TanD5
        xsctn = xsctn.replace("$TanD1", Double.toString(LOSS_TANGENT));
        xsctn = xsctn.replace("$TanD5", Double.toString(LOSS_TANGENT));

        // C1, C2 (These are always both set to CONDUCTIVITY_S_M.)
        xsctn = xsctn.replace("$C1", Double.toString(CONDUCTIVITY_S_M));
        xsctn = xsctn.replace("$C2", Double.toString(CONDUCTIVITY_S_M));

        // W1, W2
        in = parameters.getInputField("Lower Trace Width, W1");
        // Same width mapping as 2S: TC1 takes W1 as its top and W2 as its bottom, and TC2 the
        // reverse.
        xsctn = xsctn.replace("$W21", Double.toString(in.mValue));
        xsctn = xsctn.replace("$W12", Double.toString(in.mValue));
        in = parameters.getInputField("Upper Trace Width, W2");
        xsctn = xsctn.replace("$W11", Double.toString(in.mValue));
        xsctn = xsctn.replace("$W22", Double.toString(in.mValue));

        // T1, T2, Y1, Y2
        in = parameters.getInputField("Trace Thickness, T1");
        xsctn = xsctn.replace("$T1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$T2", Double.toString(in.mValue));
        // TC1 is shifted down by the thickness and TC2 stays at 0.0, as in 2S.
        xsctn = xsctn.replace("$Y1", Double.toString(-in.mValue));
        xsctn = xsctn.replace("$Y2", Double.toString(0.0));

        // X1, X2 (offset options)
        in = parameters.getInputField("Trace Offset, O1");
        // Example: O1 = 8 places TC1 at x = 4.0 and TC2 at x = -4.0.
        double x_offset = 0.5 * in.mValue;  // Offset adds half to one trace and subtracts half from the other
        xsctn = xsctn.replace("$X1", Double.toString(x_offset));
        xsctn = xsctn.replace("$X2", Double.toString(-x_offset));

        return xsctn;
    }

    /**
     * Fills stacks with a ground-strip group grTC1, whose two strips use the *1 placeholders, and
     * one signal trace TC2, which uses the *2 ones. H1, Er1, the G and W widths, D1 and T1 are
     * read without null checks and must be present. Dielectrics 2 to 4 are optional and keep their
     * placeholders when absent. Every thickness, including both ground planes', comes from the
     * trace thickness.
     */
    private static String fillCoplanar(String xsctn, Parameters parameters)
    {
        xsctn = fillStart(xsctn);

        // H1
        InputField in = parameters.getInputField("Substrate 1 Height, H1");
        xsctn = xsctn.replace("$H1", Double.toString(in.mValue));
        // Er1
        in = parameters.getInputField("Substrate 1 Dielectric, Er1");
        xsctn = xsctn.replace("$Er1", Double.toString(in.mValue));
        // TanD1
        xsctn = xsctn.replace("$TanD1", Double.toString(LOSS_TANGENT));

        // H2
        in = parameters.getInputField("Substrate 2 Height, H2");
        if (in != null) xsctn = xsctn.replace("$H2", Double.toString(in.mValue));
        // Er2
        in = parameters.getInputField("Substrate 2 Dielectric, Er2");
        if (in != null) xsctn = xsctn.replace("$Er2", Double.toString(in.mValue));
        // TanD2
        xsctn = xsctn.replace("$TanD2", Double.toString(LOSS_TANGENT));

        // H3
        in = parameters.getInputField("Substrate 3 Height, H3");
        if (in != null) xsctn = xsctn.replace("$H3", Double.toString(in.mValue));
        // Er3
        in = parameters.getInputField("Substrate 3 Dielectric, Er3");
        if (in != null) xsctn = xsctn.replace("$Er3", Double.toString(in.mValue));
        // TanD3
        xsctn = xsctn.replace("$TanD3", Double.toString(LOSS_TANGENT));

        // H4
        in = parameters.getInputField("Substrate 3 Height, H4");
        // This label must stay identical to the one the 2B1A coplanar builders give their
        // fourth-layer height field, or $H4 stays unfilled.
        if (in != null) xsctn = xsctn.replace("$H4", Double.toString(in.mValue));
        // Er4
        in = parameters.getInputField("Substrate 4 Dielectric, Er4");
        if (in != null) xsctn = xsctn.replace("$Er4", Double.toString(in.mValue));
        // TanD4
        xsctn = xsctn.replace("$TanD4", Double.toString(LOSS_TANGENT));

        // N1
        xsctn = xsctn.replace("$N1", "2");

        // W11
        double g1 = parameters.getInputField("Lower Ground Strip Width, G1").mValue;
        // The ground strips take G1 as their bottom width and G2 as their top, with no swap
        // option, and sit at x = 0.0 and y = 0.0.
        xsctn = xsctn.replace("$W11", Double.toString(g1));
        // W21
        double g2 = parameters.getInputField("Upper Ground Strip Width, G2").mValue;
        xsctn = xsctn.replace("$W21", Double.toString(g2));

        // C1
        xsctn = xsctn.replace("$C1", Double.toString(CONDUCTIVITY_S_M));

        // X1
        xsctn = xsctn.replace("$X1", Double.toString(0.0));

        // Y1
        xsctn = xsctn.replace("$Y1", Double.toString(0.0));

        // N2
        xsctn = xsctn.replace("$N2", "1");

        // W12
        double w1 = parameters.getInputField("Lower Trace Width, W1").mValue;
        // These are the signal trace's bottom and top widths; the larger of the two also enters
        // the pitch below.
        xsctn = xsctn.replace("$W12", Double.toString(w1));
        // W22
        double w2 = parameters.getInputField("Upper Trace Width, W2").mValue;
        xsctn = xsctn.replace("$W22", Double.toString(w2));

        // C2
        xsctn = xsctn.replace("$C2", Double.toString(CONDUCTIVITY_S_M));

        // P1
        double d1 =  parameters.getInputField("Ground Strip Separation, D1").mValue;
        // P1 spaces the two ground strips by one strip width plus the trace plus a D1 gap on each
        // side: 2*D1 + max(G1, G2) + max(W1, W2). Example: G1 = G2 = 200, W1 = 100, W2 = 90 and D1
        // = 50 give 100 + 200 + 100 = 400.0.
        double pitch = d1 + d1;
        pitch += Math.max(g1, g2);
        // With the same numbers, $X2 later becomes D1 + max(G1, G2) = 250.0. The first strip spans
        // 0 to 200, the trace 250 to 350, and the second strip starts at 400, leaving a 50 gap on
        // each side.
        pitch += Math.max(w1, w2);
        xsctn = xsctn.replace("$P1", Double.toString(pitch));

        // P2
        xsctn = xsctn.replace("$P2", Double.toString(0.0));

        // X2
        xsctn = xsctn.replace("$X2", Double.toString(d1 + Math.max(g1, g2)));

        // Y2
        xsctn = xsctn.replace("$Y2", Double.toString(0.0));

        // T1, T2, GT1, GT2
        in = parameters.getInputField("Trace Thickness, T1");
        // All four thicknesses take T1, so on this path the ground planes do not use
        // GND_THICKNESS_M.
        xsctn = xsctn.replace("$T1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$T2", Double.toString(in.mValue));
        xsctn = xsctn.replace("$GT1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$GT2", Double.toString(in.mValue));

        return xsctn;
    }

    // Surface Coplanar Strips 1B
    
    static String getSurfaceCoplanarStrips1B(Parameters parameters)
    {
        // Gnd1 is followed by two dielectrics before the strips, but the topology is filled from a
        // single substrate input. The inputs are therefore remapped below before fillCoplanar
        // runs.
        StringBuilder sb = new StringBuilder();
        String name = "Surface Coplanar Strips 1B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();

        // Even though the topology description for the bem_2d mode of these strip topolgies states that the
        // ground planes overlap the conductor strips, this is not literally correct. What we actually have here
        // is strips and gap above a ground plane. We will convert this situation to coplanar strips above ground
        // by taking the limit of infinite height of the upper dielectric.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        // Example of the remap: H1 = 2.0 and Er1 = 4.0 give D1 a height of 200.0 and permittivity
        // 1.0, and give D2, the layer written directly before the strips, height 2.0 and
        // permittivity 4.0.
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * h1);
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        // The width, separation and thickness entries are the caller's own field objects; only the
        // dielectric fields are newly created.
        InputField[] fake_input = new InputField[] {tall, shunt, sub, diel, w1, w2, g1, g2, d1, t1};
        // The substitute Parameters keeps the original icon, name and picture ids and output
        // fields, but its inputs are only the array above. fillCoplanar therefore finds the
        // remapped dielectrics under the original labels, which must match its lookup strings
        // exactly.
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());

        return fillCoplanar(xsctn, fake_parameters);
    }
    
    // Surface Coplanar Strips with Ground 1B
    
    static String getSurfaceCoplanarStripsWithGround1B(Parameters parameters)
    {
        // This variant writes a single dielectric under the strips and passes parameters to
        // fillCoplanar unchanged, with no remap.
        StringBuilder sb = new StringBuilder();
        String name = "Surface Coplanar Strips With Ground 1B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();
        return fillCoplanar(xsctn, parameters);
    }
    
    // Surface Coplanar Strips 2B
    
    static String getSurfaceCoplanarStrips2B(Parameters parameters)
    {
        // Three dielectrics precede the strips. The remap below makes D1 a tall layer with
        // permittivity 1.0 and moves the two user substrates to D2 and D3, with D3 written next to
        // the strips.
        StringBuilder sb = new StringBuilder();
        String name = "Surface Coplanar Strips 2B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();

        // Even though the topology description for the bem_2d mode of these strip topolgies states that the
        // ground planes overlap the conductor strips, this is not literally correct. What we actually have here
        // is strips and gap above a ground plane. We will convert this situation to coplanar strips above ground
        // by taking the limit of infinite height of the upper dielectric.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        double h2 = parameters.getInputField("Substrate 2 Height, H2").mValue;
        double er2 = parameters.getInputField("Substrate 2 Dielectric, Er2").mValue;
        // The tall layer is 100 times the combined height: H1 = 2.0 and H2 = 1.0 give 300.0.
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * (h1 + h2));
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub1 = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel1 = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField.DielectricField sub2 = new InputField.DielectricField("Substrate 3 Height, H3", h2);
        InputField.DielectricField diel2 = new InputField.DielectricField("Substrate 3 Dielectric, Er3", er2);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        InputField[] fake_input = new InputField[] {tall, shunt, sub1, diel1, sub2, diel2, w1, w2, g1, g2, d1, t1};
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());
        return fillCoplanar(xsctn, fake_parameters);
    }

    // Surface Coplanar Strips with Ground 2B
    
    static String getSurfaceCoplanarStripsWithGround2B(Parameters parameters)
    {
        // Two dielectrics under the strips, filled directly from the caller's Substrate 1 and 2
        // fields.
        StringBuilder sb = new StringBuilder();
        String name = "Surface Coplanar Strips With Ground 2B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();
        return fillCoplanar(xsctn, parameters);
    }

    // Embedded Coplanar Strips 1B1A
    
    static String getEmbeddedCoplanarStrips1B1A(Parameters parameters)
    {
        // D1 and D2 are written before the strips and D3 after them. After the remap, user
        // substrate 1 fills D2 below the strips and substrate 2 fills D3 after them.
        StringBuilder sb = new StringBuilder();
        String name = "Embedded Coplanar Strips 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();

        // Even though the topology description for the bem_2d mode of these strip topolgies states that the
        // ground planes overlap the conductor strips, this is not literally correct. What we actually have here
        // is strips and gap above a ground plane. We will convert this situation to coplanar strips above ground
        // by taking the limit of infinite height of the upper dielectric.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        double h2 = parameters.getInputField("Substrate 2 Height, H2").mValue;
        double er2 = parameters.getInputField("Substrate 2 Dielectric, Er2").mValue;
        // Only H1 is scaled here: H1 = 2.0 gives 200.0 whatever H2 is, and H2 stays the height of
        // D3.
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * h1);
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub1 = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel1 = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField.DielectricField sub2 = new InputField.DielectricField("Substrate 3 Height, H3", h2);
        InputField.DielectricField diel2 = new InputField.DielectricField("Substrate 3 Dielectric, Er3", er2);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        InputField[] fake_input = new InputField[] {tall, shunt, sub1, diel1, sub2, diel2, w1, w2, g1, g2, d1, t1};
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());

        return fillCoplanar(xsctn, fake_parameters);
    }

    // Embedded Coplanar Strips with Ground 1B1A
    
    static String getEmbeddedCoplanarStripsWithGround1B1A(Parameters parameters)
    {
        // One dielectric before and one after the strips, filled straight from parameters.
        StringBuilder sb = new StringBuilder();
        String name = "Embedded Coplanar Strips With Ground 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 2);
        String xsctn = sb.toString();
        return fillCoplanar(xsctn, parameters);
    }
    
    // Embedded Coplanar Strips 2B1A
    
    static String getEmbeddedCoplanarStrips2B1A(Parameters parameters)
    {
        // Four dielectrics: D1 is the tall layer, D2 and D3 take the user's first two substrates
        // before the strips, and D4 takes the third after them.
        StringBuilder sb = new StringBuilder();
        String name = "Embedded Coplanar Strips 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 4);
        String xsctn = sb.toString();

        // Even though the topology description for the bem_2d mode of these strip topolgies states that the
        // ground planes overlap the conductor strips, this is not literally correct. What we actually have here
        // is strips and gap above a ground plane. We will convert this situation to coplanar strips above ground
        // by taking the limit of infinite height of the upper dielectric.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        double h2 = parameters.getInputField("Substrate 2 Height, H2").mValue;
        double er2 = parameters.getInputField("Substrate 2 Dielectric, Er2").mValue;
        double h3 = parameters.getInputField("Substrate 3 Height, H3").mValue;
        double er3 = parameters.getInputField("Substrate 3 Dielectric, Er3").mValue;
        // Only the heights written before the strips are summed: H1 = 2.0 and H2 = 1.0 give 300.0,
        // and H3 does not enter.
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * (h1 + h2));
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub1 = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel1 = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField.DielectricField sub2 = new InputField.DielectricField("Substrate 3 Height, H3", h2);
        InputField.DielectricField diel2 = new InputField.DielectricField("Substrate 3 Dielectric, Er3", er2);
        // The fourth layer's fields use the labels "Substrate 3 Height, H4" and "Substrate 4
        // Dielectric, Er4", the exact strings fillCoplanar looks up for $H4 and $Er4.
        InputField.DielectricField sub3 = new InputField.DielectricField("Substrate 3 Height, H4", h3);
        InputField.DielectricField diel3 = new InputField.DielectricField("Substrate 4 Dielectric, Er4", er3);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        InputField[] fake_input = new InputField[] {tall, shunt, sub1, diel1, sub2, diel2, sub3, diel3, w1, w2, g1, g2, d1, t1};
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());

        return fillCoplanar(xsctn, fake_parameters);
    }
    
    // Embedded Coplanar Strips with Ground 2B1A
    
    static String getEmbeddedCoplanarStripsWithGround2B1A(Parameters parameters)
    {
        // Two dielectrics before and one after the strips, filled directly.
        StringBuilder sb = new StringBuilder();
        String name = "Embedded Coplanar Strips With Ground 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();
        return fillCoplanar(xsctn, parameters);
    }
    
    // Offset Coplanar Strips 1B1A

    static String getOffsetCoplanarStrips1B1A(Parameters parameters)
    {
        // Adds Gnd2 after the upper dielectric. fillCoplanar sets its $GT2 to the trace thickness,
        // like $GT1.
        StringBuilder sb = new StringBuilder();
        String name = "Offset Coplanar Strips 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 2);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fillCoplanar(xsctn, parameters);
    }

    // Offset Coplanar Strips 2B1A

    static String getOffsetCoplanarStrips2B1A(Parameters parameters) 
    {
        // Two dielectrics below the strips and one above, between the two ground planes.
        StringBuilder sb = new StringBuilder();
        String name = "Offset Coplanar Strips 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 3);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fillCoplanar(xsctn, parameters);
    }

    // Differential coplanar strip topologies.

    private static String fillDiffCoplanar(String xsctn, Parameters parameters)
    {
        // Fills the differential coplanar stacks. These differ from fillCoplanar in that TC2 holds
        // two traces ($N2 = 2) spaced by S1 inside the gap between the two ground strips. Trace
        // Separation, S1 is required in addition to the fields fillCoplanar requires, and
        // dielectrics 2 to 4 stay optional.
        xsctn = fillStart(xsctn);

        // H1
        InputField in = parameters.getInputField("Substrate 1 Height, H1");
        xsctn = xsctn.replace("$H1", Double.toString(in.mValue));
        // Er1
        in = parameters.getInputField("Substrate 1 Dielectric, Er1");
        xsctn = xsctn.replace("$Er1", Double.toString(in.mValue));
        // TanD1
        xsctn = xsctn.replace("$TanD1", Double.toString(LOSS_TANGENT));

        // H2
        in = parameters.getInputField("Substrate 2 Height, H2");
        if (in != null) xsctn = xsctn.replace("$H2", Double.toString(in.mValue));
        // Er2
        in = parameters.getInputField("Substrate 2 Dielectric, Er2");
        if (in != null) xsctn = xsctn.replace("$Er2", Double.toString(in.mValue));
        // TanD2
        xsctn = xsctn.replace("$TanD2", Double.toString(LOSS_TANGENT));

        // H3
        in = parameters.getInputField("Substrate 3 Height, H3");
        if (in != null) xsctn = xsctn.replace("$H3", Double.toString(in.mValue));
        // Er3
        in = parameters.getInputField("Substrate 3 Dielectric, Er3");
        if (in != null) xsctn = xsctn.replace("$Er3", Double.toString(in.mValue));
        // TanD3
        xsctn = xsctn.replace("$TanD3", Double.toString(LOSS_TANGENT));

        // H4
        in = parameters.getInputField("Substrate 3 Height, H4");
        if (in != null) xsctn = xsctn.replace("$H4", Double.toString(in.mValue));
        // Er4
        in = parameters.getInputField("Substrate 4 Dielectric, Er4");
        if (in != null) xsctn = xsctn.replace("$Er4", Double.toString(in.mValue));
        // TanD4
        xsctn = xsctn.replace("$TanD4", Double.toString(LOSS_TANGENT));

        // N1
        xsctn = xsctn.replace("$N1", "2");

        // W11
        double g1 = parameters.getInputField("Lower Ground Strip Width, G1").mValue;
        // As in fillCoplanar, G1 and G2 become the ground strips' bottom and top widths with no
        // swap.
        xsctn = xsctn.replace("$W11", Double.toString(g1));
        // W21
        double g2 = parameters.getInputField("Upper Ground Strip Width, G2").mValue;
        xsctn = xsctn.replace("$W21", Double.toString(g2));

        // C1
        xsctn = xsctn.replace("$C1", Double.toString(CONDUCTIVITY_S_M));

        // X1
        xsctn = xsctn.replace("$X1", Double.toString(0.0));

        // Y1
        xsctn = xsctn.replace("$Y1", Double.toString(0.0));

        // N2
        xsctn = xsctn.replace("$N2", "2");

        // W12
        double w1 = parameters.getInputField("Lower Trace Width, W1").mValue;
        xsctn = xsctn.replace("$W12", Double.toString(w1));
        // W22
        double w2 = parameters.getInputField("Upper Trace Width, W2").mValue;
        xsctn = xsctn.replace("$W22", Double.toString(w2));

        // C2
        xsctn = xsctn.replace("$C2", Double.toString(CONDUCTIVITY_S_M));

        // Both D1 and S1 are read before the pitch arithmetic and must exist in parameters.
        double d1 =  parameters.getInputField("Ground Strip Separation, D1").mValue;
        double s1 =  parameters.getInputField("Trace Separation, S1").mValue;

        // P1
        double pitch = d1 + Math.max(w1, w2);
        // Doubling counts a gap plus a trace on each side of the pair: with D1 = 50 and max(W1,
        // W2) = 100, the running value goes from 150 to 300.
        pitch += pitch;
        // Adds the first ground strip's width: 300 + 200 gives 500.
        pitch += Math.max(g1, g2);
        // Adds the space between the two traces: with S1 = 60, P1 becomes 560.0.
        pitch += s1;
        // With the same numbers, $P2 = S1 + max(W1, W2) = 160.0 and $X2 = 250.0. The strip spans 0
        // to 200, the traces start at 250 and 410 and are each 100 wide, and a 50 gap from 510
        // reaches the second strip at 560.
        xsctn = xsctn.replace("$P1", Double.toString(pitch));

        // P2
        xsctn = xsctn.replace("$P2", Double.toString(s1 + Math.max(w1, w2)));

        // X2
        xsctn = xsctn.replace("$X2", Double.toString(d1 + Math.max(g1, g2)));

        // Y2
        xsctn = xsctn.replace("$Y2", Double.toString(0.0));

        // T1, T2, GT1
        in = parameters.getInputField("Trace Thickness, T1");
        // All four thicknesses take T1, as in fillCoplanar.
        xsctn = xsctn.replace("$T1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$T2", Double.toString(in.mValue));
        xsctn = xsctn.replace("$GT1", Double.toString(in.mValue));
        xsctn = xsctn.replace("$GT2", Double.toString(in.mValue));

        return xsctn;
    }

    // Differential Coplanar Strips 1B

    static String getDiffSurfaceCoplanarStrips1B(Parameters parameters) 
    {
        // Same layer stack and remap as getSurfaceCoplanarStrips1B, with the S1 field added to the
        // substitute inputs.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Surface Coplanar Strips 1B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();

        // Even though the topology description for the bem_2d mode of these strip topolgies states that the
        // ground planes overlap the conductor strips, this is not literally correct. What we actually have here
        // is strips and gap above a ground plane. We will convert this situation to coplanar strips above ground
        // by taking the limit of infinite height of the upper dielectric.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * h1);
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField s1 = parameters.getInputField("Trace Separation, S1");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        // s1 must be in this array, because fillDiffCoplanar reads Trace Separation, S1 with no
        // null check.
        InputField[] fake_input = new InputField[] {tall, shunt, sub, diel, w1, w2, s1, g1, g2, d1, t1};
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());

        return fillDiffCoplanar(xsctn, fake_parameters);
    }

    // Differential Coplanar Strips with Ground 1B
    
    static String getDiffSurfaceCoplanarStripsWithGround1B(Parameters parameters)
    {
        // A single dielectric under the strips, filled straight from parameters.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Surface Coplanar Strips With Ground 1B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();
        return fillDiffCoplanar(xsctn, parameters);
    }

    // Differential Coplanar Strips 2B
    
    static String getDiffSurfaceCoplanarStrips2B(Parameters parameters)
    {
        // Three dielectrics precede the strips, mirroring the non-differential 2B builder.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Surface Coplanar Strips 2B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();

        // The remap matches the non-differential 2B builder: H1 = 2.0 and H2 = 1.0 give a 300.0
        // tall layer, and the user substrates move to D2 and D3.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        double h2 = parameters.getInputField("Substrate 2 Height, H2").mValue;
        double er2 = parameters.getInputField("Substrate 2 Dielectric, Er2").mValue;
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * (h1 + h2));
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub1 = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel1 = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField.DielectricField sub2 = new InputField.DielectricField("Substrate 3 Height, H3", h2);
        InputField.DielectricField diel2 = new InputField.DielectricField("Substrate 3 Dielectric, Er3", er2);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField s1 = parameters.getInputField("Trace Separation, S1");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        InputField[] fake_input = new InputField[] {tall, shunt, sub1, diel1, sub2, diel2, w1, w2, s1, g1, g2, d1, t1};
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());

        return fillDiffCoplanar(xsctn, fake_parameters);
    }

    // Differential Coplanar Strips with Ground 2B
    
    static String getDiffSurfaceCoplanarStripsWithGround2B(Parameters parameters)
    {
        // Two dielectrics under the strips, filled directly.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Surface Coplanar Strips With Ground 2B";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        String xsctn = sb.toString();
        return fillDiffCoplanar(xsctn, parameters);
    }

    // Differential Embedded Coplanar Strips 1B1A

    static String getDiffEmbeddedCoplanarStrips1B1A(Parameters parameters) 
    {
        // D1 and D2 are written before the strips and D3 after them, remapped as in the
        // non-differential 1B1A builder.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Embedded Coplanar Strips 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();

        // Even though the topology description for the bem_2d mode of these strip topolgies states that the
        // ground planes overlap the conductor strips, this is not literally correct. What we actually have here
        // is strips and gap above a ground plane. We will convert this situation to coplanar strips above ground
        // by taking the limit of infinite height of the upper dielectric.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        double h2 = parameters.getInputField("Substrate 2 Height, H2").mValue;
        double er2 = parameters.getInputField("Substrate 2 Dielectric, Er2").mValue;
        // Only H1 is scaled: H1 = 2.0 gives 200.0, and H2 stays the height of D3.
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * h1);
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub1 = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel1 = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField.DielectricField sub2 = new InputField.DielectricField("Substrate 3 Height, H3", h2);
        InputField.DielectricField diel2 = new InputField.DielectricField("Substrate 3 Dielectric, Er3", er2);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField s1 = parameters.getInputField("Trace Separation, S1");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        InputField[] fake_input = new InputField[] {tall, shunt, sub1, diel1, sub2, diel2, w1, w2, s1, g1, g2, d1, t1};
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());

        return fillDiffCoplanar(xsctn, fake_parameters);
    }

    // Differential Embedded Coplanar Strips with Ground 1B1A

    static String getDiffEmbeddedCoplanarStripsWithGround1B1A(Parameters parameters)
    {
        // One dielectric before and one after the strips, with no remap.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Embedded Coplanar Strips With Ground 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 2);
        String xsctn = sb.toString();
        return fillDiffCoplanar(xsctn, parameters);
    }

    // Differential Embedded Coplanar Strips 2B1A

    static String getDiffEmbeddedCoplanarStrips2B1A(Parameters parameters)
    {
        // Four dielectrics: D1 is the tall layer, D2 and D3 come before the strips, and D4 comes
        // after them.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Embedded Coplanar Strips 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addDielectric(sb, 3);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 4);
        String xsctn = sb.toString();

        // Even though the topology description for the bem_2d mode of these strip topolgies states that the
        // ground planes overlap the conductor strips, this is not literally correct. What we actually have here
        // is strips and gap above a ground plane. We will convert this situation to coplanar strips above ground
        // by taking the limit of infinite height of the upper dielectric.
        double h1 = parameters.getInputField("Substrate 1 Height, H1").mValue;
        double er1 = parameters.getInputField("Substrate 1 Dielectric, Er1").mValue;
        double h2 = parameters.getInputField("Substrate 2 Height, H2").mValue;
        double er2 = parameters.getInputField("Substrate 2 Dielectric, Er2").mValue;
        double h3 = parameters.getInputField("Substrate 3 Height, H3").mValue;
        double er3 = parameters.getInputField("Substrate 3 Dielectric, Er3").mValue;
        // Sums only the first two user heights: H1 = 2.0 and H2 = 1.0 give 300.0.
        InputField.DielectricField tall = new InputField.DielectricField("Substrate 1 Height, H1",
                100.0 * (h1 + h2));
        InputField.DielectricField shunt = new InputField.DielectricField("Substrate 1 Dielectric, Er1", 1.0);
        InputField.DielectricField sub1 = new InputField.DielectricField("Substrate 2 Height, H2", h1);
        InputField.DielectricField diel1 = new InputField.DielectricField("Substrate 2 Dielectric, Er2", er1);
        InputField.DielectricField sub2 = new InputField.DielectricField("Substrate 3 Height, H3", h2);
        InputField.DielectricField diel2 = new InputField.DielectricField("Substrate 3 Dielectric, Er3", er2);
        // These labels must equal the fourth-layer lookup strings in fillDiffCoplanar.
        InputField.DielectricField sub3 = new InputField.DielectricField("Substrate 3 Height, H4", h3);
        InputField.DielectricField diel3 = new InputField.DielectricField("Substrate 4 Dielectric, Er4", er3);
        InputField w1 = parameters.getInputField("Lower Trace Width, W1");
        InputField w2 = parameters.getInputField("Upper Trace Width, W2");
        InputField s1 = parameters.getInputField("Trace Separation, S1");
        InputField g1 = parameters.getInputField("Lower Ground Strip Width, G1");
        InputField g2 = parameters.getInputField("Upper Ground Strip Width, G2");
        InputField d1 = parameters.getInputField("Ground Strip Separation, D1");
        InputField t1 = parameters.getInputField("Trace Thickness, T1");
        InputField[] fake_input = new InputField[] {tall, shunt, sub1, diel1, sub2, diel2, sub3, diel3,
                w1, w2, s1, g1, g2, d1, t1};
        Parameters fake_parameters = new Parameters(parameters.getIconId(), parameters.getNameId(),
                parameters.getPictureId(), fake_input, parameters.getOutputFields());

        return fillDiffCoplanar(xsctn, fake_parameters);
    }

    // Differential Embedded Coplanar Strips with Ground 2B1A

    static String getDiffEmbeddedCoplanarStripsWithGround2B1A(Parameters parameters)
    {
        // Two dielectrics before and one after the strips, filled directly.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Embedded Coplanar Strips With Ground 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 3);
        String xsctn = sb.toString();
        return fillDiffCoplanar(xsctn, parameters);
    }

    // Differential Offset Coplanar Strips 1B1A

    static String getDiffOffsetCoplanarStrips1B1A(Parameters parameters)
    {
        // Gnd2 closes the stack, and fillDiffCoplanar gives its $GT2 the trace thickness.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Offset Coplanar Strips 1B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 2);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fillDiffCoplanar(xsctn, parameters);
    }

    // Differential Offset Coplanar Strips 2B1A

    static String getDiffOffsetCoplanarStrips2B1A(Parameters parameters)
    {
        // Two dielectrics below the strips and one above, between both ground planes.
        StringBuilder sb = new StringBuilder();
        String name = "Diff Offset Coplanar Strips 2B1A";
        addStart(sb, name);
        addGround(sb, 1);
        addDielectric(sb, 1);
        addDielectric(sb, 2);
        addGndTrapezoid(sb, 1);
        addTrapezoid(sb, 2);
        addDielectric(sb, 3);
        addGround(sb, 2);
        String xsctn = sb.toString();
        return fillDiffCoplanar(xsctn, parameters);
    }
}
