/*
 * Contract for the shared registry. The class-based methods key each bean by the class's name, so
 * a bean registered by class can also be read by name with type.getName(). The typed lookups are
 * expected to refuse a bean of the wrong type.
 */
package jp.quatenex.android.common.container;

/**
 * Registry of shared objects, looked up by class or by name. A bean registered by class is kept
 * under the class name. getBean throws BeansException for a missing bean, getNullableBean returns
 * null.
 */
public interface BeanContainer {
	/** Registers a new instance of the class, made with its no-arg constructor. */
	void registerBean(Class<?> type);

	void registerBean(Class<?> type, Object bean);

	void registerBean(String name, Object bean);

	/**
	 * Keeps any bean already held under the class name; the given bean is then dropped.
	 */
	void registerBeanIfNotRegistered(Class<?> type, Object bean);

	<T> T getBean(Class<T> type);

	/**
	 * Same lookup as the typed form with Object as the type, so only a missing bean fails.
	 */
	Object getBean(String name);

	<T> T getBean(String name, Class<T> type);

	<T> T getNullableBean(Class<T> type);

	Object getNullableBean(String name);

	<T> T getNullableBean(String name, Class<T> type);

	/** Registers a new instance first when the class has no bean yet. */
	<T> T getBeanWithAutoInstantiation(Class<T> type);

	void clearBean(Class<?> type);

	void clearBean(String name);
}
