/*
 * Checks BeanContainerImpl's lookups by class and by name, its registration rules and its errors.
 * The first test registers, reads, auto-creates and clears beans in one container. The second
 * registers one named bean and expects BeansException for each missing or wrongly typed lookup and
 * for a value that is not an instance of its key class.
 */
package jp.quatenex.android.common.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanContainerImplTest {

    @Test
    public void findsBeansByClassAndByName() {
        BeanContainer container = new BeanContainerImpl();
        List<String> list = new ArrayList<String>();
        container.registerBean(List.class, list);
        container.registerBean("name", "value");

        assertSame(list, container.getBean(List.class));
        assertEquals("value", container.getBean("name"));
        assertEquals("value", container.getBean("name", String.class));
        // A lookup by name with a supertype of the stored value succeeds, and getNullableBean
        // returns the value just as getBean does.
        assertEquals("value", container.getNullableBean("name", CharSequence.class));

        // The existing registration wins and the new list is dropped.
        container.registerBeanIfNotRegistered(List.class, new ArrayList<String>());
        assertSame(list, container.getBean(List.class));

        // The first call creates a StringBuilder and keeps it, so the second call returns the same
        // object.
        StringBuilder made = container.getBeanWithAutoInstantiation(StringBuilder.class);
        assertNotNull(made);
        assertSame(made, container.getBeanWithAutoInstantiation(StringBuilder.class));

        container.clearBean(List.class);
        container.clearBean("name");
        // After clearing, nullable lookups give null where getBean would throw.
        assertNull(container.getNullableBean(List.class));
        assertNull(container.getNullableBean("name"));
    }

    @Test
    public void missingOrMistypedBeanIsAnError() {
        BeanContainer container = new BeanContainerImpl();
        container.registerBean("name", "value");

        assertThrows(BeansException.class, () -> container.getBean(List.class));
        assertThrows(BeansException.class, () -> container.getBean("missing"));
        assertThrows(BeansException.class, () -> container.getBean("name", Integer.class));
        assertThrows(BeansException.class, () -> container.registerBean(List.class, "not a list"));
    }
}
