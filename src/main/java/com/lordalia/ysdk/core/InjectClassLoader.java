/*
 * Loads classes child-first: it asks the external loader and falls back to normal parent
 * delegation only when that loader throws ClassNotFoundException.
 */
package com.lordalia.ysdk.core;

import com.lordalia.pay.virtual.utils.LOG;

public class InjectClassLoader extends ClassLoader {

	private ClassLoader externalClassLoader;

	public InjectClassLoader(ClassLoader parent,ClassLoader externalClassLoader) {
		super(parent);
		this.externalClassLoader = externalClassLoader;
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		//优先让插件的类加载器加载，如果插件的类加载器找不到，就交给系统的类加载器进行加载
		Class<?> klass = null;
		if (externalClassLoader != null) {
			try {
				// Only ClassNotFoundException is caught, so other loading errors from the external
				// loader propagate.
				klass = externalClassLoader.loadClass(name);
				if (klass != null) {
					return klass;
				}
			} catch (ClassNotFoundException ignored) {
				LOG.i("wj","插件类加载器找不到类->"+name+" 错误信息"+ignored.getMessage());
			}
		}

		klass = super.loadClass(name);

		if (klass == null) {
			LOG.i("wj", "系统类加载器也没有加载到类->" + name);
		}

		return klass;
	}
}
