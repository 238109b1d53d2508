/*
 * Command-line demo that loads the MIB-2 definitions and, optionally, one MIB file. It then prints
 * a translation for each remaining argument: a "name=value" argument is translated as a pair, a
 * dotted or numeric argument as an OID to a name, and anything else as a name to its OID.
 */
import com.fenbetix.protocol.snmp.MibUtil;
import com.fenbetix.protocol.snmp.NameValue;

import java.io.File;

public class MibExample {
    public static void main(String[] args) throws Exception {
        MibUtil.loadMib2();
        int first = 0;
        // The first argument counts as a MIB file only when it names a readable file; otherwise
        // every argument is a query.
        if (args.length > 0 && new File(args[0]).canRead()) {
            MibUtil.loadMib(args[first++]);
        }

        for (int i = first; i < args.length; i++) {
            String arg = args[i];
            int equals = arg.indexOf('=');
            if (equals > 0) {
                NameValue pair = MibUtil.translate(arg.substring(0, equals), arg.substring(equals + 1), false);
                System.out.println(pair == null ? arg + " unknown" : pair.getName() + " = " + pair.getValue());
            } else if (arg.startsWith(".") || Character.isDigit(arg.charAt(0))) {
                System.out.println(arg + " = " + MibUtil.translateOID(arg, false));
            } else {
                System.out.println(arg + " = " + MibUtil.lookupOID(arg));
            }
        }
    }
}
