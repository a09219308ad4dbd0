package oracle.opatch;

/**
 * The installer's data on a home, as read from its inventory (e.g. the cluster nodes).
 */
public class OUIOracleHomeInfo {
}
