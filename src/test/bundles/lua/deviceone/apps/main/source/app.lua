local app = sm("do_App")

sm("do_Global").on("launch", function(data)
	print(deviceone.json.encode(data), "launch")
end)

app.on("loaded", function()
	app.openPage({ source = "source://view/index.ui", data = "hello from app.lua" })
end)
