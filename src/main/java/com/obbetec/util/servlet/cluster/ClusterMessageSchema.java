/*
 * JSON schema that cluster event messages must pass before ClusterManager reads them, kept as a
 * single instance built once. checkSignature relies on it for the presence and string type of
 * props.sig and props.seq.
 */
package com.obbetec.util.servlet.cluster;

import com.obbetec.util.json.ConstraintType;
import com.obbetec.util.json.JSONInt;
import com.obbetec.util.json.JSONSchema;
import com.obbetec.util.json.JSONString;

public class ClusterMessageSchema
        extends JSONSchema
{

    private ClusterMessageSchema() {

        addConstraint(ConstraintType.REQUIRED, "proto", null);
        addConstraint("proto", new Class[] { JSONInt.class });
        // Minimum and maximum are both PROTO_VERSION, so only messages of the current protocol
        // version pass.
        addRangeConstraint(
                "proto",
                new JSONInt(ClusterManager.PROTO_VERSION),
                new JSONInt(ClusterManager.PROTO_VERSION));
        addConstraint(ConstraintType.REQUIRED, "src", null);
        addConstraint("src", new Class[] { JSONInt.class });
        addConstraint(ConstraintType.REQUIRED, "type", null);
        // Limits type to the names of EventType's constants, so EventType.valueOf succeeds on any
        // message that passes.
        addEnumConstraint("type", EventType.class);
        addConstraint(ConstraintType.REQUIRED, "props.sig", null);
        addConstraint("props.sig", new Class[] { JSONString.class });
        addConstraint(ConstraintType.REQUIRED, "props.seq", null);
        addConstraint("props.seq", new Class[] { JSONString.class });
    }

    public static ClusterMessageSchema getInstance() {
        return INSTANCE;
    }

    private static final ClusterMessageSchema INSTANCE =
            new ClusterMessageSchema();

}
