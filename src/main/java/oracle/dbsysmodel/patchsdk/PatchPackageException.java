package oracle.dbsysmodel.patchsdk;

/**
 * PatchPackageException is to be thrown in the cases there are errors while creating and deploying the 
 * patches.
 * For example, this exception may be thrown if a patch to be installed to the system is not valid.
 */
public class PatchPackageException extends Exception {
  
  /**
   * A fixed UID keeps serialized instances compatible while the class is unchanged.
   */
  final static long serialVersionUID = -3387516993124229948L;
  /**
   * Initializes the patch package exception instance with the detailed message specified.
   * @param msg the message that is detailed for the exception occured.
   */
  public PatchPackageException(String msg) {
    super(msg);
  }
  
  /**
   * Initializes the patch package exception instance with detailed message and the chained exception occured.
   * @param msg the message that is detailed for the exception occured.
   * @param exception the exception occured, chained to this particular exception.
   */
  public PatchPackageException(String msg, Throwable exception) {
    super(msg, exception);
  }
  
  /**
   * Initializes a patch package exception with the chained exception specified.
   * This, in turn, is for standard compatibility not to lose any information of any previously occured 
   * exception while throwing an kind of a composite error.
   * @param exception the exception occured, chained to this particular exception.
   */
  public PatchPackageException(Throwable exception) {
    // The message becomes the cause's toString(), or null when the cause is null.
    super(exception);
  }
  
}
