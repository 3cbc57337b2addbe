/*
 * Holds a name set at construction and a package-visible sex field.
 */
package com.jalraren.check.blog;

class Dog{
	public String name;
	String sex;

	public Dog(String name) {
		this.name = name;
	}
}
