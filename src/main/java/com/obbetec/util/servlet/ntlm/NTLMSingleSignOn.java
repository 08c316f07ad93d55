/*
 * Runs the server side of an NTLM handshake that spans several requests, using one shared
 * instance. begin reads the Authorization header. With no header it asks for NTLM. With another
 * scheme it only sets 401. With an NTLM token it Base64-decodes the token, checks the eight-byte
 * signature and dispatches on the message type byte at offset 8. A type 1 message is answered with
 * a type 2 challenge carrying a random nonce, and begin returns false. A type 3 message is parsed
 * and begin returns true. Any other type, or a message too short for its declared fields, throws
 * InvalidNTLMResponse.
 */
package com.obbetec.util.servlet.ntlm;

import com.rdta.util.ArrayUtil;
import com.rdta.util.ByteArrayReference;
import com.rdta.util.CharArrayReference;
import com.rdta.util.Strings;
import com.rdta.util.UnsyncStringBuffer;
import com.rdta.util.io.Base64Decoder;
import com.rdta.util.io.Base64Encoder;
import com.rdta.util.io.NativeReader;
import com.rdta.util.io.NativeWriter;
import com.obbetec.util.servlet.AbstractAuthenticationModel;
import com.obbetec.util.servlet.BaseServlet;

import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * NTLM implementation of single sign on. This is designed for use in an intranet
 * setting in which all users have windows domain accounts and NTLM authentication is
 * a possibility.
 */
public class NTLMSingleSignOn extends AbstractAuthenticationModel
{
  private static final NTLMSingleSignOn INSTANCE = new NTLMSingleSignOn();

  private static final byte[] NTLM_SSP =
  {
    78, 84, 76, 77, 83, 83, 80, 0 // "NTLMSSP"
  };

  /**
   * Shared source of the random challenge value written by nonce.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  private NTLMSingleSignOn() {}

  @Override
  public boolean begin(final BaseServlet servlet,
                       final HttpServletRequest req,
                       final HttpServletResponse rsp) throws IOException,
                                                             ServletException
  {
    String auth = req.getHeader("Authorization");

    if (auth == null)
    {
      challenge(rsp);
      return false;
    }
    else if (!Strings.startsWithIgnoreCase(auth, "NTLM "))
    {
      rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      return false;
    }

    ByteArrayReference msg = Base64Decoder.decode(auth.substring("NTLM ".length()).trim());

    if (!ArrayUtil.equals(msg.getArray(), msg.getOffset(), 8, NTLM_SSP))
      throw new InvalidNTLMResponse();

    switch (msg.byteAt(8))
    {
      case 1:
        type1(msg, rsp);
        return false;
      case 3:
        type3(msg, rsp);
        return true;
      default:
        throw new InvalidNTLMResponse();
    }
  }

  @Override
  public void end(final BaseServlet servlet,
                  final HttpServletRequest req,
                  final HttpServletResponse rsp) throws IOException,
                                                        ServletException
  {
    // NOOP
  }

  /**
   * Get the single instance of this singleton implementation.
   *
   * @return The instance.
   */
  public static NTLMSingleSignOn getInstance()
  {
    return INSTANCE;
  }

  private static void type1(final ByteArrayReference msg,
                            final HttpServletResponse rsp) throws ServletException
  {
    NativeReader r = NativeReader.getInstance(true);
    byte[] b = msg.getArray();
    int o = msg.getOffset();
    int l = msg.getLength();

    if (l < 32)
      throw new InvalidNTLMResponse();

    // Reads the 16-bit lengths of the host and domain fields. The field data is then taken back to
    // back from byte 32, host first.
    int hl = r.implReadUnsignedShort(b, o + 16);
    int dl = r.implReadUnsignedShort(b, o + 24);

    // Rejects a message whose declared fields run past its end. For example, l = 40 with hl = 6
    // and dl = 4 gives 42 > 40 and throws.
    if (32 + hl + dl > l)
      throw new InvalidNTLMResponse();

    UnsyncStringBuffer host = new UnsyncStringBuffer().appendAsASCIIChars(b, o + 32, hl);
    UnsyncStringBuffer domain = new UnsyncStringBuffer().appendAsASCIIChars(b, o + 32 + hl, dl);

    // The challenge goes back with 401 so the client can continue with its type 3 message in a new
    // request.
    rsp.setHeader("WWW-Authenticate", "NTLM " + nonce());
    rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
  }

  private static void type3(final ByteArrayReference msg,
                            final HttpServletResponse rsp) throws ServletException
  {
    NativeReader r = NativeReader.getInstance(true);
    byte[] b = msg.getArray();
    int o = msg.getOffset();
    int l = msg.getLength();

    // The 64-byte header must be present before any of the six field lengths can be read.
    if (l < 64)
      throw new InvalidNTLMResponse();

    int lm = r.implReadUnsignedShort(b, o + 12);
    int nt = r.implReadUnsignedShort(b, o + 20);
    int d = r.implReadUnsignedShort(b, o + 28);
    int u = r.implReadUnsignedShort(b, o + 36);
    int w = r.implReadUnsignedShort(b, o + 44);
    int es = r.implReadUnsignedShort(b, o + 52);
    // n is the smallest message length that can hold every declared field after the header. With
    // all lengths 0, n is 64, which the earlier check already guarantees.
    int n = 64 + lm + nt + d + u + w + es;

    if (n > l)
      throw new InvalidNTLMResponse();

    // Field data is read in sequence starting just past the header.
    o += 64;

    // order: domain, user, workstation
    UnsyncStringBuffer dom = new UnsyncStringBuffer().appendAsUTF16LEChars(b, o, d);
    o += d;

    UnsyncStringBuffer user = new UnsyncStringBuffer().appendAsUTF16LEChars(b, o, u);
    o += u;

    UnsyncStringBuffer work = new UnsyncStringBuffer().appendAsUTF16LEChars(b, o, w);
    o += u;
  }

  private static void challenge(final HttpServletResponse rsp)
  {
    // A bare NTLM scheme with 401 tells the client to start the handshake with a type 1 message.
    rsp.setHeader("WWW-Authenticate", "NTLM");
    rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
  }

  private static CharArrayReference nonce()
  {
    byte[] b =
    {
        78, 84, 76, 77, 83, 83, 80, 0, // "NTLMSSP"
        2, 0, 0, 0, // type 2 marker
        0,0,0,0,
        0, 8, 0, 0,
        1, -126, 0, 0, // flags
        0,0,0,0,    // challenge, filled in below
        0,0,0,0,
        0,0,0,0,
        0,0,0,0
    };

    // Fills the eight placeholder bytes that start at index 24 (8+4+4+4+4) with a fresh random
    // long, so each challenge differs.
    NativeWriter.writeLong(RANDOM.nextLong(), b, 24);
    // The 40-byte message is returned Base64-encoded, ready to follow "NTLM " in the header.
    return Base64Encoder.encodeBytes(b);
  }
}
