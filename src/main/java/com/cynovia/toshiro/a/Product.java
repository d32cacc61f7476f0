package com.cynovia.toshiro.a;

/**
 * One row of the product list: display texts and the product id to buy.
 */
public class Product
{
	private final String title;
	private final String description;
	private final String price;
	private final String productId;

	public Product(String title, String description, String price, String productId)
	{
		this.title = title;
		this.description = description;
		this.price = price;
		this.productId = productId;
	}

	public String getTitle()
	{ return title; }

	public String getDescription()
	{ return description; }

	public String getPrice()
	{ return price; }

	public String getProductId()
	{ return productId; }
}
