/*
 * JNDI object factory that resolves a cluster manager reference to the process's local
 * ClusterManager instance, so a lookup and the fallback in ClusterManager.getInstance reach the
 * same object.
 */
package com.obbetec.util.servlet.cluster;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class ClusterManagerFactory
        implements ObjectFactory
{

    /*
     * @see javax.naming.spi.ObjectFactory#getObjectInstance
     * (Object,Name,Context,Hashtable)
     */
    public Object getObjectInstance(Object obj,
                                    Name name,
                                    Context ctx,
                                    Hashtable<?, ?> env) throws Exception {
        // Object instance is a reference object
        Reference ref = (Reference)obj;

        // check the reference addresses
        Enumeration<RefAddr> enumeration = ref.getAll();
        // Default config path, replaced by the content of any reference address of type cluster.
        String clusterConfig = "conf/cluster.xml";
        while (enumeration.hasMoreElements()) {
            RefAddr ra = enumeration.nextElement();
            String type = ra.getType();
            String content = (String)ra.getContent();

            if (type.equals("cluster")) {
                clusterConfig = content;
            }
        }
        // The local instance is returned whatever addresses the reference holds.
        return ClusterManager.getLocalInstance();
    }
}
