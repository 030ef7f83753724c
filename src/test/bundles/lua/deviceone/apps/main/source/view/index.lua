local page = sm("do_Page")

page.on("tap", function(data)
	print("tap handled: " .. data, "index")
end)

page.on("loaded", function()
	print("index.lua loaded with data: " .. page.getData(), "index")
	sm("do_Alipay1").pay({ orderStr = "lua order" }, function(data)
		print("pay answered " .. data.status .. " " .. data.text, "index")
	end)
	page.fire("tap", "from index.lua")
end)
