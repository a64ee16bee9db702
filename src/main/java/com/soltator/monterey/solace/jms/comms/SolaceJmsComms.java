/*
 * Connects the generic JMS comms layer to a Solace broker reached through JNDI. A broker address
 * holds a provider URL, a username and a VPN. newInstance builds an adapter that accepts only such
 * addresses and asks each one for a JMS ConnectionFactory, then hands that adapter to a
 * caller-chosen JmsComms creator. The default creator here makes every producer send persistent
 * messages. newBroker wraps an address as a PubSubBroker.
 */
package com.soltator.monterey.solace.jms.comms;

import com.soltator.monterey.comms.api.Address;
import com.soltator.monterey.comms.api.BrokerAddress;
import com.soltator.monterey.comms.api.Communications;
import com.soltator.monterey.comms.api.PubSubBroker;
import com.soltator.monterey.jms.comms.AddressConnectionFactory;
import com.soltator.monterey.jms.comms.JmsComms;
import com.soltator.util.exception.ExceptionUtils;
import com.soltator.util.javalang.StringConstructible;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;

public class SolaceJmsComms {

   /**
    * This is the only address type the adapter in newInstance accepts; any other type is rejected
    * there.
    */
   public interface SolaceBrokerAddress extends BrokerAddress {
       public ConnectionFactory getConnectionFactory();
   }

   public static class BasicSolaceBrokerAddress implements SolaceBrokerAddress, StringConstructible {

      private static final long serialVersionUID = 9130457531485869294L;
      private final String url;
      private String username;
      private String vpn;

      public BasicSolaceBrokerAddress(String providerUrl, String username, String vpn) {
         if (providerUrl == null || username == null || vpn == null) throw new NullPointerException("Arguments must not be null");
         this.url = providerUrl;
         this.username = username;
         this.vpn = vpn;
      }

      /**
       * Parses the form written by getConstructionString, which is three comma-separated fields in
       * the order url, username, vpn; for example "u,a,v" gives url u, username a and vpn v. The
       * string is split on every comma, so a field must not contain a comma if it is to survive
       * the round trip.
       */
      public BasicSolaceBrokerAddress(String constructionString) {
         String[] split = constructionString.split(",");
         url = split[0];
         username = split[1];
         vpn = split[2];
         if (url == null || username == null || vpn == null) throw new NullPointerException("Arguments must not be null");
      }

      /**
       * Builds a fresh JNDI environment on every call and opens an InitialContext with the Solace
       * JNDI factory to look up the connection factory bound as "cloudCF". The finally block
       * closes the context whether or not the lookup succeeds, and any failure is rethrown
       * unchecked.
       */
      public ConnectionFactory getConnectionFactory() {
         Hashtable<String, Object> env = new Hashtable<String, Object>();
         env.put(InitialContext.INITIAL_CONTEXT_FACTORY, "com.solacesystems.jndi.SolJNDIInitialContextFactory");
         env.put(InitialContext.PROVIDER_URL, url);
         env.put(InitialContext.SECURITY_PRINCIPAL, username);
         env.put("Solace_JMS_VPN", vpn);
         env.put("JMS_Solace_DeadMsgQueueEligible", false);

         try {
            InitialContext ic = new InitialContext(env);
            try {
               return (ConnectionFactory) ic.lookup("cloudCF");
            } finally {
               ic.close();
            }

         } catch (Exception t) {
            throw ExceptionUtils.throwRuntime(t);
         }
      }

      /**
       * Hashes all three fields, as equals compares them, so two addresses parsed from the same
       * construction string are equal and map to one hash key.
       */
      @Override
      public int hashCode() {
         return url.hashCode() * 37 + username.hashCode() * 13 + vpn.hashCode();
      }

      @Override
      public boolean equals(Object other) {
         if (!(other instanceof BasicSolaceBrokerAddress))
            return false;
         BasicSolaceBrokerAddress o = (BasicSolaceBrokerAddress) other;
         if (!url.equals(o.url) || !username.equals(o.username) || !vpn.equals(o.vpn))
            return false;
         return true;
      }

      @Override
      public String getConstructionString() {
         return url + "," + username + "," + vpn;
      }
   }

   static AtomicInteger accountNumber = new AtomicInteger(0);

   public static JmsComms newInstance(Communications.InjectableCommunications comms) {
		return newInstance(comms, FACTORY_FOR_JMS);
   }

   /**
    * Default creator: it builds a JmsComms whose producers are switched to persistent delivery
    * right after the superclass creates them.
    */
   public static JmsComms.JmsCommsFactory FACTORY_FOR_JMS = new JmsComms.JmsCommsFactory() {
      @Override
      public JmsComms newInstance(Communications.InjectableCommunications comms, AddressConnectionFactory addressConnectionFactory) {
         return new JmsComms(comms, addressConnectionFactory) {
            @Override
            protected JmsProducer newProducer(String id, Address toAddress, Session session) {
               JmsProducer result = super.newProducer(id, toAddress, session);
               try {
                  result.getProducer().setDeliveryMode(DeliveryMode.PERSISTENT);
               } catch (JMSException e) {
                  ExceptionUtils.throwRuntime(e);
               }
               return result;
            }
         };
      }
   };

   /**
    * JmsComms uses the adapter to turn a destination Address into a ConnectionFactory, and the
    * creator picks which JmsComms variant comes back. SolacePubSubQueueCommsFactory, for example,
    * passes the queue-based one.
    */
   public static JmsComms newInstance(Communications.InjectableCommunications comms, JmsComms.JmsCommsFactory jmsCreator) {
	   AddressConnectionFactory addressConnectionFactory = new AddressConnectionFactory() {
         @Override
         public ConnectionFactory getConnectionFactoryForAddress(Address address) {
            if (address instanceof SolaceBrokerAddress) {
               SolaceBrokerAddress broker = (SolaceBrokerAddress) address;
               return broker.getConnectionFactory();
            } else {
               // A null address also reaches this branch, and the type suffix is then left out of
               // the message.
               throw new IllegalArgumentException("Invalid address: expected Solace/JMS broker, but was " + address + 
							(address != null ? (" of type " + address.getClass()) : ""));
            }
         }
      };
      return jmsCreator.newInstance(comms, addressConnectionFactory);
   }

   public static SolaceBrokerAddress SOLACE_BROKER_ADDRESS = new BasicSolaceBrokerAddress("smf://203.0.113.10:22234", "broker_user", "example_vpn");
   
	/**
	 * The returned broker only reports the given address, and its shutdown has no effect.
	 */
	public static PubSubBroker newBroker(final SolaceBrokerAddress address) {
		return new PubSubBroker() {
			@Override
			public Address getAddress() {
				return address;
			}
			
			@Override
            public void shutdown() throws Exception {
            }
		};
	}
}
