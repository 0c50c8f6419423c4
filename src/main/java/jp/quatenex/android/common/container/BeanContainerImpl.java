/*
 * One shared instance backed by a HashMap from name to bean. Every class-based method turns the
 * class into its name and calls the name-based one. The map is touched only inside methods
 * synchronized on this instance. cast checks the type both when storing and when reading.
 * instantiate makes beans through the no-arg constructor.
 */
package jp.quatenex.android.common.container;

import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide BeanContainer.
 */
public class BeanContainerImpl implements BeanContainer {
	/**
	 * Built eagerly when the class loads.
	 */
	private static final BeanContainerImpl INSTANCE = new BeanContainerImpl();

	private final Map<String, Object> beans = new HashMap<String, Object>();

	/**
	 * Package-private, so code outside this package can only use the shared instance.
	 */
	BeanContainerImpl() {
	}

	public static BeanContainerImpl instance() {
		return INSTANCE;
	}

	@Override
	public void registerBean(Class<?> type) {
		// The new instance is made before the lock is taken.
		registerBean(type, instantiate(type));
	}

	@Override
	public void registerBean(Class<?> type, Object bean) {
		// The type check runs before storing, so a bean that is not an instance of type is refused
		// with BeansException.
		registerBean(type.getName(), cast(type.getName(), bean, type));
	}

	@Override
	public synchronized void registerBean(String name, Object bean) {
		// Null is refused, so a null from the map always means "not registered".
		if (bean == null) {
			throw new BeansException("null bean: " + name);
		}
		beans.put(name, bean);
	}

	@Override
	public synchronized void registerBeanIfNotRegistered(Class<?> type, Object bean) {
		// The check and the put happen in one lock hold; the nested synchronized call re-enters
		// the same lock.
		if (!beans.containsKey(type.getName())) {
			registerBean(type, bean);
		}
	}

	@Override
	public <T> T getBean(Class<T> type) {
		return getBean(type.getName(), type);
	}

	@Override
	public Object getBean(String name) {
		return getBean(name, Object.class);
	}

	@Override
	public <T> T getBean(String name, Class<T> type) {
		T bean = getNullableBean(name, type);
		if (bean == null) {
			throw new BeansException("no bean: " + name);
		}
		return bean;
	}

	@Override
	public <T> T getNullableBean(Class<T> type) {
		return getNullableBean(type.getName(), type);
	}

	@Override
	public Object getNullableBean(String name) {
		return getNullableBean(name, Object.class);
	}

	@Override
	public synchronized <T> T getNullableBean(String name, Class<T> type) {
		// A stored bean of another type throws BeansException instead of returning null.
		return cast(name, beans.get(name), type);
	}

	@Override
	public synchronized <T> T getBeanWithAutoInstantiation(Class<T> type) {
		// Lookup, creation and registration all run under one lock, so concurrent callers get the
		// same single instance. The constructor also runs under the lock.
		T bean = getNullableBean(type);
		if (bean == null) {
			bean = instantiate(type);
			registerBean(type, bean);
		}
		return bean;
	}

	@Override
	public void clearBean(Class<?> type) {
		clearBean(type.getName());
	}

	@Override
	public synchronized void clearBean(String name) {
		beans.remove(name);
	}

	private static <T> T cast(String name, Object bean, Class<T> type) {
		if (bean != null && !type.isInstance(bean)) {
			throw new BeansException("bean " + name + " is a " + bean.getClass().getName() + ", not a " + type.getName());
		}
		// type.cast(null) is null, so a missing bean passes through as null.
		return type.cast(bean);
	}

	private static <T> T instantiate(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Wraps every reflective failure, such as no no-arg constructor or a constructor that
			// throws.
			throw new BeansException("cannot instantiate " + type.getName(), e);
		}
	}
}
