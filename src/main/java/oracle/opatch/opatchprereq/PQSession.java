package oracle.opatch.opatchprereq;

/**
 * Option class of the prereq command: its public fields name the prereq options the parser loads.
 */
public class PQSession
{
}
