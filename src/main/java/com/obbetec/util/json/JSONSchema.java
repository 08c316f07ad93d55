package com.obbetec.util.json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constraints on the values at dotted paths of a JSON document. Subclasses
 * add their constraints, then {@link #validate(SchemaHandler, JSONItem)} reports
 * each one a document breaks. A constraint other than {@link ConstraintType#REQUIRED}
 * is only checked where its path holds a value.
 */
public class JSONSchema {

    /**
     * One constraint: its kind, its path and what it allows.
     */
    private static final class Constraint {

        private final ConstraintType m_type;

        private final String m_path;

        private final Object m_argument;

        private Constraint(ConstraintType type, String path, Object argument) {
            this.m_type = type;
            this.m_path = path;
            this.m_argument = argument;
        }
    }

    private final List<Constraint> m_constraints = new ArrayList<Constraint>();

    /**
     * Adds a constraint.
     *
     * @param type The kind of constraint.
     * @param path The dotted path it applies to.
     * @param argument What it allows: the classes for {@link ConstraintType#TYPE},
     *  the lower and upper {@link JSONInt} for {@link ConstraintType#RANGE}, the enum
     *  class for {@link ConstraintType#ENUM}; nothing for {@link ConstraintType#REQUIRED}.
     */
    protected final void addConstraint(ConstraintType type, String path, Object argument) {
        this.m_constraints.add(new Constraint(type, path, argument));
    }

    /**
     * The value at the path must be an instance of one of the classes.
     */
    protected final void addConstraint(String path, Class[] types) {
        addConstraint(ConstraintType.TYPE, path, types);
    }

    /**
     * The value at the path must be an int from min to max, inclusive.
     */
    protected final void addRangeConstraint(String path, JSONInt min, JSONInt max) {
        addConstraint(ConstraintType.RANGE, path, new JSONInt[] {min, max});
    }

    /**
     * The value at the path must be a string naming a constant of the enum.
     */
    protected final void addEnumConstraint(String path, Class<? extends Enum<?>> type) {
        addConstraint(ConstraintType.ENUM, path, type);
    }

    /**
     * Checks every constraint.
     *
     * @param handler Called once for each violation.
     * @param root The document.
     */
    public void validate(SchemaHandler handler, JSONItem root) {
        for (Constraint constraint : this.m_constraints) {
            final JSONItem item = root.getProperty(constraint.m_path);
            final String reason = check(constraint, item);
            if (reason != null) {
                handler.onViolation(constraint.m_type, item, "[" + constraint.m_path + "] " + reason);
            }
        }
    }

    /**
     * @return What is wrong with the item, or null if it keeps the constraint.
     */
    private static String check(Constraint constraint, JSONItem item) {
        if (!item.isDefined()) {
            return (constraint.m_type == ConstraintType.REQUIRED) ? "is required" : null;
        }
        switch (constraint.m_type) {
            case TYPE:
                final Class[] types = (Class[]) constraint.m_argument;
                for (Class type : types) {
                    if (type.isInstance(item)) {
                        return null;
                    }
                }
                final String[] names = new String[types.length];
                for (int i = 0; i < types.length; i++) {
                    names[i] = types[i].getSimpleName();
                }
                return "must be one of " + Arrays.toString(names);
            case RANGE:
                final JSONInt[] range = (JSONInt[]) constraint.m_argument;
                if (item instanceof JSONInt && ((JSONInt) item).intValue() >= range[0].intValue()
                        && ((JSONInt) item).intValue() <= range[1].intValue()) {
                    return null;
                }
                return "must be an integer in [" + range[0] + "," + range[1] + "]";
            case ENUM:
                final Object[] constants = ((Class) constraint.m_argument).getEnumConstants();
                for (Object constant : constants) {
                    if (item.isString() && ((Enum) constant).name().equals(item.toString())) {
                        return null;
                    }
                }
                return "must be one of " + Arrays.toString(constants);
            default:
                return null;
        }
    }
}
