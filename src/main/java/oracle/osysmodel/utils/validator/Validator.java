package oracle.osysmodel.utils.validator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.BaseClass;
import model.SystemInstance;
import model.common.AbstractBaseTarget;

/**
 * Validates the entities of a SystemInstance by calling their requested getters.
 */
public class Validator {

	private final Logger logger = Logger.getLogger(Validator.class.getName());

	/**
	 * Result for validation, which will return either 
	 * successful or failed for a submitted validation
	 */
	private boolean isSuccessful;

	/**
	 * Result map for failed validation, which will be populated by a set of 
	 * "failed" instances with the SystemInstance that are returned from validation
	 */
	private final Map<AbstractBaseTarget, List<Method>> failedResultMap = new HashMap<AbstractBaseTarget, List<Method>>();

	/**
	 * SystemInstance to be validated.
	 */
	private final SystemInstance si;
	
	/**
	 * Constructs a Validator object. A SystemInstance is provided as input 
	 * that is used by the validator to perform validations
	 * 
	 * @param si SystemInstance to validate
	 */
	public Validator(SystemInstance si) {
		if(si==null) {
			throw new NullPointerException("SystemInstance to validate is null");
		}
		this.si = si;
		isSuccessful = true;
	}
	
	/**
	 * Gets an overall success status of the validation.
	 * 
	 */
	public boolean isSuccessful() {
		return isSuccessful;
	}
	
	/**
	 * Gets a Map contains only those instances that were listed 
	 * in one or more validation rules but weren't able to be validated.
	 * 
	 */
	public Map<AbstractBaseTarget, List<Method>> getFailedResultMap() {
		return failedResultMap;
	}
	
	private boolean validate(Map<Class<? extends AbstractBaseTarget>, List<Method>> validationFilter) {						
		for(BaseClass sbc: si.getEntities()) {
			// The cast below throws ClassCastException when assertions are disabled and the entity
			// is not an AbstractBaseTarget.
			assert(sbc instanceof AbstractBaseTarget);
						
			AbstractBaseTarget entity = (AbstractBaseTarget) sbc;
			
			// Filtering is by exact runtime class, so a subclass of a requested class is skipped
			// unless it has its own entry.
			if((validationFilter.get(entity.getClass()) == null) || 
					(validationFilter.get(entity.getClass()).size()==0)) {
				logger.log(Level.INFO, new StringBuilder().append("Method Filter's for ").append(sbc.getClass())
						.append(" don't exist or is empty in the Validation Filter map. ") 
						.append("This class will be ignored for validation")
						.toString());
			} else {
				List<Method> failedMethods = new ArrayList<Method>();
				// Each requested getter is invoked on this entity with no arguments; every failing
				// getter is collected, so one entity can report several.
				for(Method method: validationFilter.get(entity.getClass())) {
					Object ret = null;
					// If invoke throws, ret stays null and the getter is recorded as failed after
					// the error is logged.
					try {
						ret = method.invoke(sbc);
					} catch (IllegalAccessException e) {
						logger.severe(e.getMessage());
					} catch (InvocationTargetException e) {
						logger.severe(e.getMessage());
					}

					// a null result or an empty list counts as a failed getter
					if((ret ==null) || ((ret instanceof List) && ((List<?>)ret).isEmpty())) {
						// Never reset to true here, so a failure persists across later validate
						// calls on this instance, and failedResultMap keeps entries from earlier
						// calls.
						isSuccessful = false;
						failedMethods.add(method);
					}
				}
				
				// Only entities with at least one failed getter enter the map, so an empty map
				// goes with a successful result.
				if(!failedMethods.isEmpty()) {
					failedResultMap.put(entity, failedMethods);
				}
			}
		}
		
		return isSuccessful;
	}
	
	/**
	 * Performs validation over Abstract base target based on the input
	 * information.
	 * 
	 * As a validation usually involves many rules, instead of return 
	 * immediately once a failing is found, this method will validate all rules. 
	 * 
	 * @param validationObjects List of objects to validate
	 * 
	 * @return boolean indicating result of validation
	 */
	public boolean validate(List<AbstractBaseTarget> validationObjects) {
		Map<Class<? extends AbstractBaseTarget>, List<Method>> validationFilter = 
				new HashMap<Class<? extends AbstractBaseTarget>, List<Method>>();
		
		// Later objects of the same class overwrite earlier ones, so only the last object's
		// getters count for that class; an empty list validates nothing and stays successful.
		for(AbstractBaseTarget entity: validationObjects){
			validationFilter.put(entity.getClass(), entity.getRequestedGetters());
		}
		
		isSuccessful = validate(validationFilter);
		
		return isSuccessful;
	}
}
