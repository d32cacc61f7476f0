// Stand-in for the Box SDK interface (not the real library): marker for authentication data.
package com.box.boxjavalibv2.interfaces;

public interface IAuthData {
}
