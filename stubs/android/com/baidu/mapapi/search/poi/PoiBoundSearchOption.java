// Stand-in for the Baidu search SDK's PoiBoundSearchOption; the code only names it as a field type.
package com.baidu.mapapi.search.poi;

public class PoiBoundSearchOption {
}
