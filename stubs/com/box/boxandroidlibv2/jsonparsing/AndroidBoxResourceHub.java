// Stand-in for the Box Android SDK resource hub (not the real library): the stand-in parser needs no type table, so it holds nothing.
package com.box.boxandroidlibv2.jsonparsing;

public class AndroidBoxResourceHub {
}
