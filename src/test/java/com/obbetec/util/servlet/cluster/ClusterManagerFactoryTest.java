/*
 * Binds a JNDI Reference naming ClusterManagerFactory under java:comp/env/cluster/ClusterManager,
 * gets ClusterManager.getInstance while that binding exists, then removes the binding and checks
 * that a later getInstance answers the same object. It needs an InitialContext that provides
 * java:comp and lets subcontexts be created there.
 */
package com.obbetec.util.servlet.cluster;

import static org.junit.Assert.assertSame;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Reference;

import org.junit.Test;

public class ClusterManagerFactoryTest {

    @Test
    public void testFactoryBoundUnderTheLookedUpNameHandsBackTheInstance() throws Exception {
        final Context comp = (Context) new InitialContext().lookup("java:comp");
        comp.createSubcontext("env").createSubcontext("cluster").bind("ClusterManager",
                new Reference(ClusterManager.class.getName(), ClusterManagerFactory.class.getName(), null));
        final ClusterManager bound;
        try {
            bound = ClusterManager.getInstance();
        } finally {
            // In finally, so a failed lookup does not leave env bound for other tests.
            comp.destroySubcontext("env");
        }
        // The first getInstance is called again only after the binding is gone.
        assertSame(ClusterManager.getInstance(), bound);
    }
}
