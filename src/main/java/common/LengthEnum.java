/*
 * Length units that convert values between each other: the target constant's own convertFrom takes
 * a value and the unit it is in, so converting 2 mm into µm is um.convertFrom(2, mm). Each
 * constant's switch holds one direct factor for each of the other seven units, with no common base
 * unit in between. A change to one factor must be mirrored in the reverse pair to keep the two
 * directions consistent. Display text comes from L.get with the constant's symbol.
 */
package common;

import resources.L;

/**
 * Constants in declaration order; their ordinals, 0 for um up to 7 for m, satisfy IFactor.ordinal.
 */
public enum LengthEnum implements IFactor {
    //~ Enumerated constants ---------------------------------------------------

    um("\u00b5m") {

        // Returns value, given in unit, in micrometres: 2 mm gives 2000 and 1 mil gives 25.4.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) {

                case mm :
                    return value * 1e3;

                case cm :
                    return value * 1e4;
                    
                case m :
                    return value * 1e6;
                    
                case mil :
                    return value * 25.4;

                case inch :
                    return value * 25.4e3;

                case ft :
                    return value * 304.8e3;

                case yd :
                    return value * 914.4e3;

                // Reached only for um itself, as every other constant has a case; a null unit
                // throws NullPointerException at the switch instead.
                default :
                    return value;
            }
        }
    },
    mil("mil") {

        // Into mils: 1 mm gives 1 / 0.0254, about 39.37, and 2 in gives 2000.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) {

                case mm :
                    return value / 2.54e-2;

                case cm :
                    return value / 2.54e-3;
                    
                case m :
                    return value * 1e6 / 25.4;

                case inch :
                    return value * 1e3;

                case ft :
                    return value * 12e3;

                case yd :
                    return value * 36e3;
                    
                case um :
                    return value / 25.4;

                default :
                    return value;
            }
        }
    },
    mm("mm") {

        // Into millimetres: 3 in gives 76.2 and 500 µm gives 0.5.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) {

                case cm :
                    return value * 10;

                case mil :
                    return value * 2.54e-2;
                    
                case m :
                    return value * 1e3;

                case inch :
                    return value * 25.4;

                case ft :
                    return value * 304.8;

                case yd :
                    return value * 914.4;
                    
                case um :
                    return value * 1e-3;

                default :
                    return value;
            }
        }
    },
    cm("cm") {

        // Into centimetres: 1 ft gives 30.48 and 25 mm gives 2.5.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) { 
            
                case mm :
                    return value * 1e-1;
                    
                case mil :
                    return value * 2.54e-3;

                case m :
                    return value * 100;
                    
                case inch :
                    return value * 2.54;

                case ft :
                    return value * 30.48;

                case yd :
                    return value * 91.44;
                    
                case um :
                    return value * 1e-4;


                default :
                    return value;
            }
        }
    },
    inch("in") {

        // Into inches: 50.8 mm gives 2 and 1 m gives 1000 / 25.4, about 39.37.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) {
                case mm :
                    return value / 25.4;
                
                case cm :
                    return value / 2.54;
                    
                case m :
                    return value * 1e3 / 25.4;

                case mil :
                    return value / 1e3;
                
                case ft :
                    return value * 12;

                case yd :
                    return value * 36;
                    
                case um :
                    return value / 25.4e3;

                default :
                    return value;
            }
        }
    },
    ft("ft") {

        // Into feet: 1 yd gives 3 and 609.6 mm gives 2.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) {
                
                case mm :
                    return value / 304.8;
                    
                case cm :
                    return value / 30.48;

                case m :
                    return value * 100 / 30.48;
                    
                case mil :
                    return value / 12e3;

                case inch :
                    return value / 12;

                case yd :
                    return value * 3;

                case um :
                    return value / 304.8e3;

                default :
                    return value;
            }
        }
    },
    yd("yd") {

        // Into yards: 6 ft gives 6 * 30.48 / 91.44 = 2 and 1 m gives about 1.094.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) {
            
                case mm :
                    return value / 914.4;

                case cm :
                    return value / 91.44;

                case m :
                    return value * 100 / 91.44;
                    
                case mil :
                    return value / 36e3;

                case inch :
                    return value / 36;

                case ft :
                    return value * 30.48 / 91.44;

                case um :
                    return value / 914.4e3;

                default :
                    return value;
            }
        }
    },
    m("m") {

        // Into metres: 250 mm gives 0.25 and 1 in gives 0.0254.
        public final double convertFrom(final double value, final LengthEnum unit) {
            switch (unit) {

                case mm :
                    return value * 1e-3;

                case cm :
                    return value * 1e-2;

                case mil :
                    return value * 2.54e-5;

                case inch :
                    return value * 2.54e-2;
        
                case ft :
                    return value * 30.48e-2;

                case yd :
                    return value * 91.44e-2;
                    
                case um :
                    return value * 1e-6;

                default :
                    return value;
            }
        }
    };
    
    //~ Instance fields --------------------------------------------------------

    private final String mNameID;

    //~ Constructors -----------------------------------------------------------

    LengthEnum(final String nameId) {
        // Stored as given and passed to L.get each time toString runs.
        mNameID = nameId;
    }

    //~ Methods ----------------------------------------------------------------

    public abstract double convertFrom(final double value, final LengthEnum unit);

    /**
     * Returns 0 for every constant; lengths convert through convertFrom.
     */
    public double getFactor() {
        return 0;
    }

    /**
     * values() returns a fresh array of all eight constants on each call, typed here as IFactor[].
     */
    public IFactor[] getValues() {
        return values();
    }

    @Override
    public final String toString() {
        // Final, so no constant body can override it; the text is looked up through L.get on each
        // call.
        return L.get(mNameID);
    }
}
